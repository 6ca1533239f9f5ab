/*
 * Exercises the library's screen and request classes. ActivityRawFragmentHolder hosts a
 * MyFragment, whose calls drive the holder's progress wheel, message line, toast and no-internet
 * view with its retry callback. MyNetUtil requests report back through MyNetCallbacks, and Heard
 * records the calls in order. The request test registers a device on the test server from
 * AppTestBase and then stores the returned id and token in PreferenceUtil. Later requests carry
 * those values: the feedback post is accepted with them and refused with 401 once the token is
 * replaced.
 */
package com.belneza.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belneza.locationtracker.AppTestBase;
import com.belneza.locationtracker.utils.URLS;
import com.belneza.mylibrary.activity.ActivityRawFragmentHolder;
import com.belneza.mylibrary.callback.CallbackRetry;
import com.belneza.mylibrary.callback.MyNetCallbacks;
import com.belneza.mylibrary.data.BaseNetData;
import com.belneza.mylibrary.data.NetDataGetRequest;
import com.belneza.mylibrary.data.NetDataPost;
import com.belneza.mylibrary.data.ResponseMessage;
import com.belneza.mylibrary.fragment.MyFragment;
import com.belneza.mylibrary.net.MyNetUtil;
import com.belneza.mylibrary.utils.PreferenceUtil;
import com.belneza.mylibrary.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The library's screen and its requests. */
public class LibraryTest extends AppTestBase {

    @Test
    public void fragmentHolderShowsContentProgressMessagesAndRetry() throws Exception {
        ActivityRawFragmentHolder holder = Robolectric.buildActivity(ActivityRawFragmentHolder.class).setup().get();
        MyFragment fragment = new MyFragment();
        holder.switchContent(fragment, "Library");
        shadowOf(Looper.getMainLooper()).idle();
        // switchContent puts the fragment in R.id.container and sets the action bar title.
        assertSame(fragment, holder.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals("Library", holder.getSupportActionBar().getTitle());

        View progress = holder.findViewById(R.id.progress_wheel);
        // The wheel is counted: after two requestSent calls and one responseGot it stays visible,
        // and only the second responseGot hides it.
        fragment.requestSent();
        fragment.requestSent();
        fragment.responseGot();
        assertEquals(View.VISIBLE, progress.getVisibility());
        fragment.responseGot();
        assertEquals(View.GONE, progress.getVisibility());

        TextView message = (TextView) holder.findViewById(R.id.error_message);
        // A null response message shows please_try_again in the error colour.
        fragment.handleResponseMessage(null);
        assertEquals(holder.getString(R.string.please_try_again), message.getText().toString());
        assertEquals(holder.getResources().getColor(R.color.color_error_message), message.getCurrentTextColor());
        // An info message uses the info colour and is also shown as a toast.
        fragment.setInfoMessage("Saved");
        assertEquals("Saved", message.getText().toString());
        assertEquals(holder.getResources().getColor(R.color.color_info_message), message.getCurrentTextColor());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, message.getVisibility());

        // A one-element array, so the anonymous callback can set the flag.
        final boolean[] retried = new boolean[1];
        holder.setCallbackRetry(new CallbackRetry() {
            @Override
            public void onRetryClick() {
                retried[0] = true;
            }
        });
        fragment.showNoInternetView(true);
        View noInternet = holder.findViewById(R.id.no_internet);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        // Clicking the no-internet view calls the holder's retry callback.
        noInternet.performClick();
        assertTrue(retried[0]);

        // Hosted by an activity that is not the library's, the request count stays in the fragment.
        FragmentActivity plainHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyFragment hosted = new MyFragment();
        plainHost.getSupportFragmentManager().beginTransaction().add(hosted, "hosted").commitNow();
        // There are no assertions here; the test only needs these calls to complete without
        // throwing when the host is a plain FragmentActivity.
        hosted.requestSent();
        hosted.responseGot();
    }

    /** What the callbacks heard, in order. */
    private static class Heard implements MyNetCallbacks {
        final List<String> calls = new ArrayList<>();
        String body;
        int code;
        ResponseMessage message;
        /**
         * Set only in onResponseMessage; the 404 case, with a null message, shows this is also the
         * last call when a request fails.
         */
        boolean done;

        @Override
        public void onErrorResponse(VolleyError error) {
            calls.add("error");
        }

        @Override
        public void onResponse(String response) {
            calls.add("response");
            body = response;
        }

        @Override
        public void onResponseCode(int responseCode) {
            calls.add("code");
            code = responseCode;
        }

        @Override
        public void onResponseMessage(ResponseMessage responseData) {
            calls.add("message");
            message = responseData;
            // request polls this flag, so it marks the end of a request.
            done = true;
        }
    }

    /**
     * Runs one request and returns once onResponseMessage has been called.
     */
    private static Heard request(BaseNetData data) throws Exception {
        final Heard heard = new Heard();
        new MyNetUtil().request(data, heard);
        waitFor(() -> heard.done);
        return heard;
    }

    /**
     * The body is parsed with JSONObject, which throws on malformed JSON.
     */
    private static NetDataPost post(String url, String body) throws Exception {
        NetDataPost post = new NetDataPost();
        post.setURL(url);
        post.setJSONBody(new JSONObject(body));
        return post;
    }

    @Test
    public void requestsCarryTheHeadersAndReportBodyCodeAndMessage() throws Exception {
        Heard registered = request(post(URLS.REGISTER_DEVICE, "{\"la_user_device_id\": \"d1\", \"la_user_display_name\": \"Asha\"}"));
        assertEquals(200, registered.code);
        // A successful request reports the code, then the body, then the parsed message.
        assertEquals("[code, response, message]", registered.calls.toString());
        assertTrue(registered.body.contains("la_user_token"));
        assertTrue(registered.message.isSuccess());
        JSONObject data = new JSONObject(registered.message.getData());
        // Stores the registered id and token, which later requests carry.
        PreferenceUtil.getInstance().setLongValue(Util.KEY_ID, data.getLong("_id_user"));
        PreferenceUtil.getInstance().setStringValue(Util.KEY_TOKEN, data.getString("la_user_token"));

        Heard sent = request(post(URLS.FEEDBACK, "{\"la_feedback_message\": \"Hi\"}"));
        assertEquals(200, sent.code);
        // The test server recorded the feedback under device "d1".
        assertEquals("Hi", server.getUser("d1").feedback.get(0).get("la_feedback_message").getAsString());

        PreferenceUtil.getInstance().setStringValue(Util.KEY_TOKEN, "stale");
        Heard refused = request(post(URLS.FEEDBACK, "{\"la_feedback_message\": \"Hi\"}"));
        // With a bad token, the error callback comes first, then the code and the message.
        assertEquals("[error, code, message]", refused.calls.toString());
        assertEquals(401, refused.code);
        assertFalse(refused.message.isSuccess());
        assertEquals("Unknown user or token", refused.message.getMessage());

        NetDataGetRequest get = new NetDataGetRequest();
        get.setUrl(URLS.BASE + "/nowhere");
        Heard missing = request(get);
        assertEquals(404, missing.code);
        // An unknown path gives 404 and a null message.
        assertNull(missing.message);
    }
}
