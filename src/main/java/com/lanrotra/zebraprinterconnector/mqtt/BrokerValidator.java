/*
 * Checks gateway login credentials against a server and, on success, stores the returned broker
 * settings and opens the main screen. validateCreds starts two threads at once. One posts the
 * customer id and hashed password and maps the reply to a toast or to saved preferences; it
 * messages the handler with what = 2 whenever the login page is visible. The other polls the
 * login-done preference every second until LOGIN_WAIT_INTERVAL passes, shows a failure toast if
 * login is still not done and canShowLoginFailed is set, then disconnects client. The threads
 * share state only through preferences and the static fields.
 */
package com.lanrotra.zebraprinterconnector.mqtt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanrotra.zebraprinterconnector.AppConst;
import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.R;
import com.lanrotra.zebraprinterconnector.Utility;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.ui.LoginPage;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;

public class BrokerValidator {
    /**
     * Set to true only after a reply with broker details has been stored; the waiting thread reads
     * it before showing the login-failed toast.
     */
    static boolean canShowLoginFailed = false;
    static Mqtt5Client client;

    public static void validateCreds(final Context context, final String domain, final String customerId, final String passwordValue, final Handler h) {
        new Thread() {
            public void run() {
                try {
                    String baseUrl = Utility.getFormattedURL(domain);
                    if(Utility.isNullOrEmpty(baseUrl)) {
                        return;
                    }

                    // Reply checks are substring matches in this order, so a reply holding both
                    // INVALID PASSWORD and GATEWAY DISABLED is reported as invalid credentials.
                    String brokerInfoResponse = BrokerValidator.getBroker(baseUrl, customerId, passwordValue);
                    if (Utility.isNullOrEmpty(brokerInfoResponse)) {
                        Logger.logInfo("Login: No response from API");
                        ThingsUtility.showToastMessage(context, context.getString(R.string.noResponseServer));
                    } else if (brokerInfoResponse.contains("INVALID PASSWORD")) {
                        Logger.logInfo("Login: Invalid credentials");
                        ThingsUtility.showToastMessage(context, context.getString(R.string.invalid_creds));
                    } else if (brokerInfoResponse.contains("GATEWAY DISABLED")) {
                        Logger.logInfo("Login: Gateway disabled");
                        ThingsUtility.showToastMessage(context, context.getString(R.string.gatewayDisable));
                    } else {
                        brokerInfoResponse = Utility.formatBrokerIPResponse(brokerInfoResponse);
                        // An empty formatted reply shows no toast; only the handler message
                        // follows.
                        if (!Utility.isNullOrEmpty(brokerInfoResponse)) {
                            // Split on colons into secure flag, host and port, e.g. true:h:8883
                            // stores secure true, host h and port 8883. Fewer than three parts
                            // counts as invalid credentials. The values are saved one by one, so a
                            // non-numeric port throws after the flag and host are already stored.
                            String[] details = brokerInfoResponse.split(":");
                            if (details.length > 2) {
                                AppPreferences.isBrokerSet(context, true);
                                AppPreferences.isBrokerSecure(context, Boolean.valueOf(details[0]));
                                AppPreferences.brokerUrl(context, details[1]);
                                AppPreferences.brokerPort(context, Integer.parseInt(details[2]));
                                BrokerValidator.canShowLoginFailed = true;

                                // This preference is what ends the waiting thread's loop early.
                                AppPreferences.isLoginDone(context, true);
                                Intent mainIntent = new Intent(context, MainActivity.class);
                                // NEW_TASK lets a non-Activity context start the screen, and
                                // CLEAR_TASK drops the existing task's activities.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                // The cast fails when context is not an Activity; the error is
                                // logged and the main screen still starts.
                                try {
                                    ((Activity) context).finish();
                                } catch (Exception e) {
                                    Logger.logError(e);
                                }
                                context.startActivity(mainIntent);
                            } else {
                                ThingsUtility.showToastMessage(context, context.getString(R.string.invalid_creds));
                            }
                        }
                    }

                } catch (Exception e) {
                    Logger.logError(e);
                } finally {
                    // Also after an early return or a failure, so the login page ends its wait.
                    if (LoginPage.isLoginPageVisible()) {
                        Message message = new Message();
                        message.what = 2;
                        h.sendMessage(message);
                    }
                }
            }
        }.start();

        new Thread() {
            public void run() {
                try {
                    long createdAt = System.currentTimeMillis();
                    while (true) {
                        // Compared in milliseconds; the preference is checked before each
                        // one-second sleep, so a login is noticed within about a second.
                        if (System.currentTimeMillis() - createdAt < AppConst.LOGIN_WAIT_INTERVAL) {
                            if (AppPreferences.isLoginDone(context)) {
                                break;
                            }

                            try {
                                sleep(1000);
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        } else {
                            break;
                        }
                    }

                    if (!AppPreferences.isLoginDone(context)) {
                        if (canShowLoginFailed) {
                            ThingsUtility.showToastMessage(context, context.getString(R.string.loginFailed));
                        }
                    }

                    // Runs after the wait whatever its outcome.
                    client.toBlocking().disconnect();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }.start();
    }

    /**
     * The customer id is Base64-encoded twice and the password sent as its SHA-512 digest, in a
     * JSON body posted over HTTPS to the given domain. Any failure is logged and returns null,
     * which the caller reports as no response.
     */
    private static String getBroker(String baseUrl, String customerId, String password) {
        try {
            JSONObject json = new JSONObject();
            json.put("customerId", Utility.getBase64(Utility.getBase64(customerId)));
            json.put("gatewayPassword", Utility.getSHA512(password));
            baseUrl = "https://*DOMAIN*/mqttgateway/brokerurl".replace("*DOMAIN*", baseUrl);

            return Utility.postAPI(baseUrl, json);
        } catch (Exception e) {
            Logger.logError(e);
        }

        return null;
    }

    /**
     * Posts the customer's server-path request, cuts the reply from its first <Response> tag and
     * returns the text of the first DNS element. A reply with no such tag (indexOf gives -1, so
     * substring throws) or no DNS element ends in the catch and returns null.
     */
    private static String getDomain(String customerId) {
        try {
            String postData = Utility.getServerPath(customerId);
            String response = Utility.postAPI("https://mdm.vendor.example/deviceservices.ashx", postData);
            if (!Utility.isNullOrEmpty(response)) {
                response = response.substring(response.indexOf("<Response>"));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // reject DTDs so the server response cannot pull in external entities
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(response));
                return db.parse(is).getElementsByTagName("DNS").item(0).getTextContent();
            }
        } catch (Exception e) {
        }

        return null;
    }
}
