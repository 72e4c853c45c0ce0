/*
 * Turns an API result code into a localized text and, when the caller gave a callback URI, reports
 * the result back by opening that URI with a VIEW intent. getResponseText compares the code
 * against integer resources in a fixed order. sendResponse uses it to build a JSON object with
 * code, text, app version and, on success only, connection state, state name and server. It
 * appends that JSON to the URI as the "response" query parameter. Any failure while building or
 * launching is logged at debug level and swallowed, so callers get no signal about delivery.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.zaldera.speedifyandroid.R;

import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class ApiResponseSender {
   public static final ClassLogger logger = new ClassLogger(ApiResponseSender.class);

   /**
    * Both the codes and the texts come from resources, so the mapping follows whatever values the
    * resources hold. A code that matches none of them gets the same unknown-error text as the
    * explicit unknown-error code.
    */
   public static String getResponseText(Context context, int code) {
      Resources resources = context.getResources();
      String text;
      if (code == resources.getInteger(R.integer.API_CODE_COMMAND_SUCCESS)) {
         text = resources.getString(R.string.API_TXT_COMMAND_SUCCESS);
         return text;
      } else if (code == resources.getInteger(R.integer.API_CODE_AUTHORIZATION_FAILED)) {
         text = resources.getString(R.string.API_TXT_AUTHORIZATION_FAILED);
         return text;
      } else if (code == resources.getInteger(R.integer.API_CODE_INVALID_COMMAND)) {
         text = resources.getString(R.string.API_TXT_INVALID_COMMAND);
         return text;
      } else if (code == resources.getInteger(R.integer.API_CODE_COMMAND_NOT_FOUND)) {
         text = resources.getString(R.string.API_TXT_COMMAND_NOT_FOUND);
         return text;
      } else if (code == resources.getInteger(R.integer.API_CODE_CONNECT_FAILED)) {
         text = resources.getString(R.string.API_TXT_CONNECT_FAILED);
         return text;
      } else if (code == resources.getInteger(R.integer.API_CODE_UNKNOWN_ERROR)) {
         text = resources.getString(R.string.API_TXT_UNKNOWN_ERROR);
         return text;
      } else if (code == resources.getInteger(R.integer.API_CODE_TIMEOUT)) {
         text = resources.getString(R.string.API_TXT_TIMEOUT);
         return text;
      } else {
         text = resources.getString(R.string.API_TXT_UNKNOWN_ERROR);
         return text;
      }
   }

   /**
    * Does nothing when callbackUri is null or blank after trimming. For any code other than the
    * success code, the JSON holds only code, response and version.
    */
   public static final void sendResponse(Context context, String callbackUri, int code, int state, String server) {
      if (callbackUri != null) {
         try {
            String trimmedUri = StringHelpers.trim(callbackUri).toString();
            // A URI made only of whitespace trims to the empty string and ends here, so no intent
            // is sent.
            if (ObjectsUtil.equal(trimmedUri, "")) {
               return;
            }

            JSONObject response = new JSONObject();
            response.put("code", code);
            response.put("response", getResponseText(context, code));
            if (code == context.getResources().getInteger(R.integer.API_CODE_COMMAND_SUCCESS)) {
               response.put("state", state);
               String description = "UNKNOWN";
               // A negative state skips the lookup entirely, so desc stays "UNKNOWN" while the raw
               // state number is still reported.
               if (state > -1) {
                  int stateValue = 9;

                  try {
                     // Find the state entry whose code matches; 9 stands for the unknown state.
                     int[] states = ConnectionStates.statesOf(9);
                     int index = 0;
                     int count = states.length;

                     while (true) {
                        if (index >= count) {
                           break;
                        }

                        int candidate = states[index];
                        // The first entry whose group equals the requested state wins. For
                        // example, if that entry is 7, desc becomes "CONNECTED". If no entry
                        // matches, stateValue stays 9 and desc stays "UNKNOWN".
                        if (ConnectionStates.groupOf(candidate) == state) {
                           stateValue = candidate;
                           break;
                        }

                        ++index;
                     }

                     switch (stateValue) {
                        case 1:
                           description = "LOGGED_OUT";
                           break;
                        case 2:
                           description = "LOGGING_IN";
                           break;
                        case 3:
                           description = "LOGGED_IN";
                           break;
                        case 4:
                           description = "AUTO_CONNECTING";
                           break;
                        case 5:
                           description = "CONNECTING";
                           break;
                        case 6:
                           description = "DISCONNECTING";
                           break;
                        case 7:
                           description = "CONNECTED";
                           break;
                        case 8:
                           description = "OVERLIMIT";
                           break;
                        case 9:
                           break;
                        default:
                           throw null;
                     }
                  } catch (Exception e) {
                     logger.debugWithException("failed to get state desc", e);
                  }
               }

               response.put("desc", description);
               response.put("server", server);
            }

            String version = "";
            try {
               // On API 33 and above the flags-object overload of getPackageInfo is used; older
               // versions use the int overload with 0.
               if (Build.VERSION.SDK_INT >= 33) {
                  version = context.getPackageManager().getPackageInfo(context.getPackageName(), BackDispatcherCompat.packageInfoFlags()).versionName;
               } else {
                  version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
               }
            } catch (Exception ignored) {
               // the version is left empty
            }

            response.put("version", version);
            Uri uri = Uri.parse(trimmedUri);
            // The whole JSON object, URL-encoded as UTF-8, travels as the single query parameter
            // named response. Query parameters already on the callback URI are kept by buildUpon.
            uri = uri.buildUpon().appendQueryParameter("response", URLEncoder.encode(response.toString(), "utf-8")).build();
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // NEW_TASK is required because the activity is started from the application context
            // rather than an activity. SINGLE_TOP reuses the target if it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.getApplicationContext().startActivity(intent);
            return;
         } catch (Exception e) {
            logger.debugWithException("failed to send response to caller", e);
            return;
         }
      }
   }
}
