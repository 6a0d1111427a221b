/*
 * Copies one thread's metadata from a value snapshot into its local BThread and settles an
 * optional deferred. While the listener is enabled, each change is handled on ChatExecutor at
 * background priority. A null value rejects the deferred if it is still pending and stops.
 * Otherwise each known key with the expected type is copied onto the thread, and the thread is
 * saved. Then the deferred is resolved if pending, the FirebaseThreadEntity is subscribed, and a
 * what=2 message with the thread id goes to the handler. The isPending checks settle the deferred
 * at most once, while later changes still update the thread and notify the handler.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.plugin.ListenerToken;

import java.util.Date;
import java.util.Map;

import org.jdeferred.Deferred;

public class ThreadValueListener extends ListenerToken {

    private String threadId;

    /**
     * May be null. The first snapshot to arrive settles it, by rejection when the value is null
     * and by resolution when it is not.
     */
    private Deferred<BThread, Void, Void> threadDeferred = null;

    private Handler handler;

    public ThreadValueListener(String threadId, Handler handler, Deferred<BThread, Void, Void> dr) {
        super(0);
        this.threadDeferred = dr;
        this.threadId = threadId;
        this.handler = handler;
    }

    @Override
    public void onDataChange(final DataSnapshot ds) {
        if (isEnabled()) {
            ChatExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    if (ds.getValue() == null) {
                        if (threadDeferred != null && threadDeferred.isPending()) {
                            threadDeferred.reject(null);
                        }
                        return;
                    }

                    FirebaseThreadEntity thread = new FirebaseThreadEntity(DaoCore.fetchOrCreateEntity(BThread.class, threadId));
                    Map<String, Object> data = (Map<String, Object>) ds.getValue();
                    if (data != null) {
                        if (data.containsKey("created")) {
                            // The creation time can arrive as Long or Double. A Double is
                            // truncated by longValue, so 1500.7 becomes 1500 ms. Zero and negative
                            // values leave the date unchanged.
                            if (data.get("created") instanceof Long) {
                                Long creattime = (Long) data.get("created");
                                if (creattime != null && creattime > 0)
                                    thread.thread.setCreationDate(new Date(creattime));
                            } else if (data.get("created") instanceof Double) {
                                Double creattime = (Double) data.get("created");
                                if (creattime != null && creattime > 0)
                                    thread.thread.setCreationDate(new Date(creattime.longValue()));
                            }
                        }
                        // Unlike name, description and logo, any String type is stored, including
                        // an empty one.
                        if (data.containsKey("type")) {
                            if (data.get("type") instanceof String) {
                                String type = (String) data.get("type");
                                thread.thread.setType(type);
                            }
                        }
                        if (data.containsKey("name")) {
                            if (data.get("name") instanceof String) {
                                String name = (String) data.get("name");
                                // The name is set only when androidx.core.app.AppHelpers.isNotEmpty accepts it.
                                // Description and logo below follow the same rule.
                                if (androidx.core.app.AppHelpers.isNotEmpty(name)) {
                                    thread.thread.setName(name);
                                }
                            }
                        }
                        if (data.containsKey("description")) {
                            if (data.get("description") instanceof String) {
                                String description = (String) data.get("description");
                                if (androidx.core.app.AppHelpers.isNotEmpty(description)) {
                                    thread.thread.setDescription(description);
                                }
                            }
                        }
                        if (data.containsKey("logo")) {
                            if (data.get("logo") instanceof String) {
                                String logo = (String) data.get("logo");
                                if (androidx.core.app.AppHelpers.isNotEmpty(logo)) {
                                    thread.thread.setLogo(logo);
                                }
                            }
                        }
                        if (data.containsKey("userCreated")) {
                            if (data.get("userCreated") instanceof Boolean) {
                                thread.thread.setUserCreated((Boolean) data.get("userCreated"));
                            }
                        }
                        if (data.containsKey("creator")) {
                            if (data.get("creator") instanceof String) {
                                thread.thread.setCreatorEntityId((String) data.get("creator"));
                            }
                        }
                        // Only a Long 0 marks the thread deleted. Any other Long, and any non-Long
                        // value such as a Double 0.0, clears the flag. With no "enable" key the
                        // flag is left as it was.
                        if (data.containsKey("enable")) {
                            new StringBuilder("enable=").append(data.get("enable")).toString();
                            if (data.get("enable") instanceof Long) {
                                Long enable = (Long) data.get("enable");
                                thread.thread.setDeleted(enable == 0);
                            } else {
                                thread.thread.setDeleted(false);
                            }
                        }
                        DaoCore.updateEntity(thread.thread);
                    }
                    // The deferred resolves only after the thread has been saved, so its listeners
                    // get the stored values.
                    if (threadDeferred != null && threadDeferred.isPending()) {
                        threadDeferred.resolve(thread.thread);
                    }
                    // Subscription and the handler message run on every non-null change, not only
                    // the first.
                    thread.subscribe();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = threadId;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
