// Stand-in for ShareSDK's socialization service: once started it makes its CommentConfig, and it
// posts the comment bar's comments and likes to the comments server.
package cn.sharesdk.socialization;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Service;
import cn.sharesdk.socialization.component.ReplyTooFrequentlyException;
import cn.sharesdk.socialization.content.CommentAction;
import cn.sharesdk.socialization.network.CommentConfig;

import org.json.JSONObject;

/**
 * onCreate builds the CommentConfig, becomes the current instance the comment bar calls, and
 * fetches filter rules off the main thread. comment reports at once a text flagged by the bar's
 * filter, then the config's, or one sent before the next reply time; otherwise a worker thread
 * posts it, and a status of 200 records the reply time and reaches CommentListener.onSuccess on
 * the main thread. like refuses topics in the local likes table and stores those the server
 * accepts.
 */
public class Socialization extends Service {
    static Socialization current;
    private static CommentListener commentListener;
    private static LikeListener likeListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    CommentConfig config;

    public static void setCommentListener(CommentListener listener) {
        commentListener = listener;
    }

    public static void setLikeListener(LikeListener listener) {
        likeListener = listener;
    }

    @Override
    protected void onCreate() {
        config = new CommentConfig(this);
        current = this;
        new Thread() {
            @Override
            public void run() {
                // -1: no rules version is held yet, so the server's filter rules are fetched.
                config.updateFilter(-1, true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
    }

    /** The server's JSON answer, empty when there is none. */
    private static JSONObject answer(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    final void comment(final String topicId, final String title, final String text, CommentFilter barFilter) {
        CommentFilter.FilterItem flag = barFilter == null ? null : barFilter.check(text);
        if (flag == null) {
            flag = config.getFilter().check(text);
        }
        if (flag != null) {
            commentListener.onFail(new Comment(text, topicId, flag.getFilterCode()));
            return;
        }
        if (System.currentTimeMillis() < config.getNextReplyTime()) {
            commentListener.onError(new ReplyTooFrequentlyException());
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final Comment comment = new Comment(text, topicId, -1);
                final boolean posted;
                try {
                    posted = answer(config.putComment(new CommentAction(Socialization.this, topicId, title, text))).optInt("status") == 200;
                } catch (final Throwable t) {
                    main.post(new Runnable() {
                        public void run() {
                            commentListener.onError(t);
                        }
                    });
                    return;
                }
                if (posted) {
                    config.recordReplyTime();
                }
                main.post(new Runnable() {
                    public void run() {
                        if (posted) {
                            commentListener.onSuccess(comment);
                        } else {
                            commentListener.onFail(comment);
                        }
                    }
                });
            }
        }.start();
    }

    final void like(final String topicId, final String title) {
        final cn.sharesdk.socialization.a.b db = cn.sharesdk.socialization.a.b.a(getContext());
        Cursor cursor = db.a("likes", null, "topicid = ?", new String[]{topicId}, null);
        boolean liked = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        if (liked) {
            likeListener.onFail(null, topicId, null, "liked already");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                cn.sharesdk.socialization.b.c event = new cn.sharesdk.socialization.b.c(Socialization.this);
                event.a(topicId);
                event.c(title);
                String response;
                try {
                    response = config.interact(event);
                } catch (Throwable t) {
                    response = String.valueOf(t.getMessage());
                }
                final JSONObject json = answer(response);
                final String error = response;
                if (json.optInt("status") == 200) {
                    ContentValues values = new ContentValues();
                    values.put("topicid", topicId);
                    db.a("likes", values);
                }
                main.post(new Runnable() {
                    public void run() {
                        if (json.optInt("status") == 200) {
                            likeListener.onSuccess(null, topicId, json.optJSONObject("res").optString("id"));
                        } else {
                            likeListener.onFail(null, topicId, null, error);
                        }
                    }
                });
            }
        }.start();
    }
}
