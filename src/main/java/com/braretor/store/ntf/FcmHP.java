/*
 * Keeps this device's push-topic subscriptions and push token in step with the signed-in user, and
 * writes notification documents. TopicsHP compares the wanted topic list with the list saved in
 * Paper under the subscribed_topics key. It subscribes and unsubscribes only the difference and
 * rewrites that saved list after each change. Database stores the current token under the "store"
 * owner and the user id, reads any owner's token back, and deletes it on request.
 */
package com.braretor.store.ntf;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.Auth;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FcmHP {
    public static class TopicsHP {
        public enum RestaurantTopics {
            restaurant_ntf
        }

        public enum AdminTopics {
            ADMIN_NTFS_TOPDELIVERY_v2
        }

        /**
         * Does nothing unless a user is signed in and has a non-empty area. The wanted list holds
         * only restaurant_ntf, so any other saved topic gets unsubscribed.
         */
        public static void subscribeMyTopics() {
            if (!Auth.isSignedIn() || TextUtils.isEmpty(Auth.getCurrentUser().getArea()))
                return;

            List<String> list = new ArrayList<>();
             list.add(RestaurantTopics.restaurant_ntf.name());

            subscribeListOfTopics(list);
        }

        /**
         * Works from the difference with the saved list: for example, saved [a, b] and wanted [b,
         * c] subscribes c, unsubscribes a and leaves b untouched.
         */
        private static void subscribeListOfTopics(List<String> newListOfTopics) {
            List<String> oldListOfTopics = Paper.book().read(Cst.STATES.subscribed_topics.name(), new ArrayList<>());

            for (String topic : newListOfTopics) {
                if (!oldListOfTopics.contains(topic)) {
                    subscribeTopic(topic);
                }
            }

            for (String oldTopic : oldListOfTopics) {
                if (!newListOfTopics.contains(oldTopic)) {
                    unsubscribeTopic(oldTopic);
                }
            }
        }

        /**
         * Saves the topic right after the request, without waiting for its result. This method
         * appends unconditionally, so the caller's contains check is what keeps the saved list
         * free of duplicates.
         */
        private static void subscribeTopic(String newTopic) {
            Firebase.fcm.subscribeToTopic(newTopic);

            // Re-reads the saved list on each call, so consecutive calls in one loop build on each
            // other's writes.
            List<String> subscribedTopics = Paper.book().read(Cst.STATES.subscribed_topics.name(), new ArrayList<>());
            subscribedTopics.add(newTopic);

            Paper.book().write(Cst.STATES.subscribed_topics.name(), subscribedTopics);
        }

        /**
         * Sends the unsubscribe even when the topic is not in the saved list; the removal and
         * rewrite only touch the saved copy.
         */
        private static void unsubscribeTopic(String oldTopic) {
            Firebase.fcm.unsubscribeFromTopic(oldTopic);

            List<String> subscribedTopics = Paper.book().read(Cst.STATES.subscribed_topics.name(), new ArrayList<>());
            if (subscribedTopics.contains(oldTopic)) {
                subscribedTopics.remove(oldTopic);
            }

            Paper.book().write(Cst.STATES.subscribed_topics.name(), subscribedTopics);
        }

        /**
         * Unsubscribes each saved topic, with each call rewriting the saved list. It then deletes
         * the key, so the next read returns the empty default.
         */
        public static void unsubscribeAllTopics() {
            List<String> subscribedTopics = Paper.book().read(Cst.STATES.subscribed_topics.name(), new ArrayList<>());
            for (String subscribedTopic : subscribedTopics) {
                unsubscribeTopic(subscribedTopic);
            }

            Paper.book().delete(Cst.STATES.subscribed_topics.name());
        }
    }

    public static class Database {

        /**
         * Besides the arguments, Ntf also receives the user's area, the literal "store" and the
         * user id. The object is written to a new document in the Notification collection with no
         * id given. No completion listener is attached, so a failed write goes unreported.
         */
        public static void setNotification(String ntTitle, String ntBody, String type, String receiverType, String receiverId, String topic, Map<String, Object> customData) {
            Ntf o = new Ntf(ntTitle, ntBody, type, Auth.uArea(), receiverType, receiverId, topic, "store", Auth.uID(), customData);
            Mtd.fs().collection(Firebase.ST_Col.Notification.name()).document().set(o);
        }

        public interface Listener_getToken {
            void onResult(Token token_object);
        }

        /**
         * Reads collection Token, document tokenOwner, sub-collection Token, document ownerId. The
         * listener always gets exactly one call, with null when the read fails or when toObject
         * finds no document.
         */
        public static void getToken(@NonNull String tokenOwner, @NonNull String ownerId, @NonNull Listener_getToken listener) {
            Mtd.fs().collection(Firebase.ST_Col.Token.name()).document(tokenOwner)
                    .collection(Firebase.ST_SubCol.Token.name()).document(ownerId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            Token token_object = null;
                            if (task.isSuccessful()) {
                                DocumentSnapshot snapshot = task.getResult();
                                token_object = snapshot.toObject(Token.class);
                            }
                            listener.onResult(token_object);
                        }
                    });
        }

        /**
         * Ignores empty tokens and signed-out users. The token is stored under owner "store" and
         * the user id, the same path that getToken("store", uid, ...) reads and deleteMyToken
         * removes.
         */
        public static void setMyToken(String token) {
            if (TextUtils.isEmpty(token) || !Auth.isSignedIn())
                return;

            Map<String, Object> map = Token.newOne(token, Auth.getCurrentUser().getArea());
            Mtd.fs().collection(Firebase.ST_Col.Token.name()).document("store")
                    .collection(Firebase.ST_SubCol.Token.name()).document(Auth.uID()).set(map);
        }

        public interface Listener_instanceMyToken {
            void onResult(String instanceToken);
        }

        /**
         * Asks FirebaseMessaging for the current token and passes null to the listener when that
         * fails.
         */
        public static void instanceMyToken(Listener_instanceMyToken listener) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            listener.onResult(task.isSuccessful() ? task.getResult() : null);
                        }
                    });
        }

        public static void deleteMyToken() {
            if (!Auth.isSignedIn())
                return;

            Mtd.fs().collection(Firebase.ST_Col.Token.name()).document("store")
                    .collection(Firebase.ST_SubCol.Token.name()).document(Auth.uID()).delete();
        }

        /**
         * Checks sign-in before the async fetch, and setMyToken checks again when the token
         * arrives, so a sign-out in between skips the write.
         */
        public static void updateMyToken() {
            if (!Auth.isSignedIn())
                return;

            instanceMyToken(new Listener_instanceMyToken() {
                @Override
                public void onResult(String instanceToken) {
                    if (!TextUtils.isEmpty(instanceToken))
                        setMyToken(instanceToken);
                }
            });
        }

    }


}
