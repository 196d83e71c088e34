/*
 * Signs up a new account. On submit it checks that all three fields are filled and that both
 * passwords match. It then queues a Volley JSON request with the email and password to
 * REGISTER_AND_GET_TOKEN_URL on the app's shared request queue. A status of "OK" stores the email
 * and returned app_token in preferences and opens MainActivity with EMAIL and APP_TOKEN extras,
 * which it uses to log in. "EMAIL_EXIST", any other status and network errors each show a
 * different toast. A screen view is logged with the analytics tracker.
 */
package com.obrotor.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotor.android.manager.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		this.findViewById(R.id.submit_registration_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String email = ((EditText)RegistrationActivity.this.findViewById(R.id.registration_email_input)).getText().toString();
						String password = ((EditText)RegistrationActivity.this.findViewById(R.id.registration_password_input)).getText().toString();
						String passwordConfirmation = ((EditText)RegistrationActivity.this.findViewById(R.id.registration_password_confirmation_input)).getText().toString();
						// If any field is empty, the click does nothing and shows no message.
						if (email != null && !email.isEmpty()
								&& password != null && !password.isEmpty()
								&& passwordConfirmation != null
								&& !passwordConfirmation.isEmpty()
						) {
							// The comparison is exact, so "abc " and "abc" differ and trigger the
							// mismatch toast.
							if (password.equals(passwordConfirmation)) {
								JSONObject jsonBody = null;
								try {
									jsonBody = new JSONObject();
									jsonBody.put("email", email);
									jsonBody.put("password", password);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// With a non-null body and no method argument, Volley's
								// JsonObjectRequest sends a POST. The response is parsed as a JSON
								// object.
								JsonObjectRequest registrationGetTokenRequest = new JsonObjectRequest(RequestManager.REGISTER_AND_GET_TOKEN_URL, jsonBody,
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(JSONObject response) {
												try {
													// A missing "status" or "app_token" key throws
													// JSONException, which is only printed, so the user
													// sees no message.
													String status = response.getString("status");
													if (status.equals("OK")) {
														String app_token = response.getString("app_token");
														if (app_token != null) {
															// Saving the credentials before switching screens
															// lets a later launch reuse them. MainActivity's
															// logout clears the same keys.
															ApplicationController.getInstance().getPreferenceManager().setString("email", email);
															ApplicationController.getInstance().getPreferenceManager().setString("app_token", app_token);

															Intent mainWebviewIntent = new Intent(RegistrationActivity.this, MainActivity.class);
															mainWebviewIntent.putExtra("EMAIL", email);
															mainWebviewIntent.putExtra("APP_TOKEN", app_token);
															RegistrationActivity.this.startActivity(mainWebviewIntent);

															// Finishing removes registration from the back
															// stack, so Back in MainActivity does not return
															// here.
															RegistrationActivity.this.finish();
														}
													} else if (status.equals("EMAIL_EXIST")) {
														Toast.makeText(RegistrationActivity.this.getApplicationContext(),
																"Un compte existe déja avec cet email, veuillez plutôt vous connecter ou réinitialiser" +
																" votre mot de passe sur le site example-app.example.", Toast.LENGTH_LONG).show();
													} else {
														Toast.makeText(RegistrationActivity.this.getApplicationContext(), "Email ou mot de passe est invalide.", Toast.LENGTH_SHORT).show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										},
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												// Any network, timeout or HTTP error status ends up
												// here with one generic retry message.
												Toast.makeText(RegistrationActivity.this.getApplicationContext(), "Connexion impossible, réessayez.", Toast.LENGTH_SHORT).show();
											}
										}
								);
								// The request runs asynchronously. Volley delivers both listeners
								// on the main thread, so the toasts and startActivity calls run
								// there.
								ApplicationController.getInstance().getRequestManager().addToRequestQueue(registrationGetTokenRequest);
							} else {
								Toast.makeText(RegistrationActivity.this.getApplicationContext(), "Confirmation de mot de passe invalide.", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
		);

		// Google Analytics
		ApplicationController application = (ApplicationController) getApplication();
		Tracker t = application.getDefaultTracker();
		t.setScreenName("REGISTRATION_SCREEN");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
