package app.volume.boost;

import android.content.Context;

import hf.proworks.volumebooster.pro.R;

/**
 * Hands the listener the info message: a headline and a subline from the app's strings.
 */
public class MessageLoader {

    public interface MessageListener {
        void onMessageLoaded(String head, String sub);
    }

    public static void load(Context context, MessageListener listener) {
        // The listener runs on the caller's thread before load returns; nothing is loaded
        // asynchronously.
        listener.onMessageLoaded(context.getString(R.string.message_head),
                context.getString(R.string.message_sub));
    }
}
