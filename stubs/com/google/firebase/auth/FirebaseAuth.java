/*
 * Stand-in for Firebase Auth, a sign-in service: accounts are kept in memory for the process,
 * an email has one account with one stable uid, and a sign-up signs the new account in.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth sInstance;

    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Any email text and any password are accepted here; the real service rejects badly formed
     * emails and passwords under six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (mUsers.containsKey(email)) {
            return new Task<>(false);
        }
        mPasswords.put(email, password);
        mUsers.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        return signIn(email);
    }

    /**
     * A null or empty email or password only yields a failed task here, where the real method
     * throws IllegalArgumentException.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!mUsers.containsKey(email) || !mPasswords.get(email).equals(password)) {
            return new Task<>(false);
        }
        return signIn(email);
    }

    private Task<AuthResult> signIn(String email) {
        mCurrentUser = mUsers.get(email);
        for (AuthStateListener listener : new ArrayList<>(mListeners)) {
            tell(listener);
        }
        return new Task<>(true);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
