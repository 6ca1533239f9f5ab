/*
 * Lists the signed-in user's tracks from the Firebase Realtime Database node tracking_list/<uid>,
 * ordered by each track's "time" value, and opens a map for a tapped track. In onActivityCreated
 * it registers a new-track callback on the host ActivityMain, sets up the list and the database
 * root through initViews, warns when offline, and then calls checkTrackListAndLoad. That method
 * reads the node once: an empty node shows the no-tracks view, and a filled one sets hasTracks and
 * has getTracks attach a live adapter. The hasTracks flag is shared by the callback, onNewTrack
 * and the load path, so the one-shot check runs only until tracks are found. The adapter stops
 * listening in onDestroyView.
 */
package com.belneza.locationtracker.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belneza.locationtracker.R;
import com.belneza.locationtracker.activity.ActivityAbstractTrackMap;
import com.belneza.locationtracker.activity.ActivityMain;
import com.belneza.locationtracker.activity.ActivitySingleTrackMap;
import com.belneza.locationtracker.adapter.CFirebaseRecyclerAdapter;
import com.belneza.locationtracker.adapter.TracksViewHolder;
import com.belneza.locationtracker.callback.CallbackNewTrackClick;
import com.belneza.locationtracker.data.DataTrackWithTimeStamp;
import com.belneza.mylibrary.utils.Util;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentTrack extends Fragment {
    public static final String TAG = "Mapath:Fr:Track";
    private LinearLayoutManager mLayoutManager;
    private CFirebaseRecyclerAdapter<DataTrackWithTimeStamp, TracksViewHolder> mAdapter;
    private DatabaseReference dbRef;
    /**
     * Set to true only by a successful read that finds data, and never reset, so new-track
     * triggers after that skip the one-shot check.
     */
    private boolean hasTracks;


    @BindView(R.id.recycler_view_track)
    RecyclerView recyclerViewTrack;

    @BindView(R.id.no_tracks_view)
    View noTracksView;
    @BindView(R.id.progress_wheel)
    View progressView;


    public FragmentTrack() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_track, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the @BindView fields from the inflated layout; onActivityCreated comes after this
        // in the fragment lifecycle, so the views are ready when initViews and the loaders use
        // them.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The cast requires the host to be ActivityMain; any other host throws ClassCastException
        // here.
        super.onActivityCreated(savedInstanceState);

        ((ActivityMain) getActivity()).setCallbackNewTrackClick(new CallbackNewTrackClick() {
            @Override
            public void onNewTrackClicked() {
                if (!hasTracks) {
                    checkTrackListAndLoad();
                }
            }
        });

        // Must run before checkTrackListAndLoad, because it assigns dbRef, which the read
        // dereferences.
        initViews(getView());

        // The dialog only informs: loading still goes ahead below whether or not there is a
        // connection.
        if (!Util.isInternetConnected()) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("No Internet Connection")
                    .setMessage("It look's like your internet connection is off. Please turn it on and enjoy:) ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            dialog.show();
        }

        checkTrackListAndLoad();
    }

    /**
     * Reads tracking_list/<uid> once, without a lasting listener, so the live adapter is created
     * only after the node is known to hold at least one track.
     */
    private void checkTrackListAndLoad() {
        //check if authenticated user has any tracks
        dbRef.child("tracking_list").child(getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Firebase yields a null value for a node that does not exist, so no tracks means
                // an absent node.
                if (dataSnapshot.getValue() == null) {
                    noTracksView.setVisibility(View.VISIBLE);
                } else {
                    hasTracks = true;
                    getTracks();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure hasTracks stays false, so a later new-track event tries the read
                // again.
                progressView.setVisibility(View.GONE);
                Util.toast("Unable to load your tracks");
            }
        });
    }

    /**
     * Each call builds a new adapter, in place of one that stops listening, and adds another
     * divider decoration, so calling it twice stacks dividers.
     */
    private void getTracks() {
        // Without cleanup the previous adapter would keep listening on the same query next to the
        // new one.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        Query query = getTrackingListQuery(dbRef);
        mAdapter = new CFirebaseRecyclerAdapter<DataTrackWithTimeStamp, TracksViewHolder>(DataTrackWithTimeStamp.class, R.layout.item_track_list, TracksViewHolder.class, query, progressView, noTracksView) {
            @Override
            protected void populateViewHolder(final TracksViewHolder viewHolder, final DataTrackWithTimeStamp model, final int position) {
                // The row's database reference gives the child key of the track; this key goes to
                // the map activity as the location reference.
                final DatabaseReference trackRef = getRef(position);
                final String trackKey = trackRef.getKey();
                Log.i(TAG, "----------------------------->trans key: "+trackKey);

                // The listener is set again on every bind because rows are recycled; each bind
                // captures the key and model of the row it now shows.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Util.isInternetConnected()) {
                            Util.toast("No internet");
                        } else {
                            Intent intent = new Intent(getActivity(), ActivitySingleTrackMap.class);
                            intent.putExtra(ActivityAbstractTrackMap.KEY_USER_LOCATION_REFERENCE,trackKey);
                            // Partner name and id are added only when non-empty, so the map
                            // activity finds them absent rather than blank.
                            if (!TextUtils.isEmpty(model.partner_name)) {
                                intent.putExtra(ActivityAbstractTrackMap.KEY_USER_NAME, model.partner_name);
                            }

                            if (!TextUtils.isEmpty(model.partner_uid)) {
                                intent.putExtra(ActivityAbstractTrackMap.KEY_USER_ID, model.partner_uid);
                            }
                            startActivity(intent);
                        }
                    }
                });
                viewHolder.bindToLocationTransaction(model);
            }
        };

        recyclerViewTrack.setAdapter(mAdapter);
        recyclerViewTrack.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    private void initViews(View rootView) {
        recyclerViewTrack.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // With reverse layout and stack from end, the last adapter item is drawn at the top:
        // tracks at times 100, 200, 300 arrive as positions 0, 1, 2 and show as 300, 200, 100,
        // newest first.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        recyclerViewTrack.setLayoutManager(mLayoutManager);

        dbRef = FirebaseDatabase.getInstance().getReference();
    }

    private Query getTrackingListQuery(DatabaseReference dbRef) {
        // orderByChild sorts the user's tracks ascending by their "time" child; the reversed
        // layout above turns this into newest first.
        return dbRef.child("tracking_list").child(getUid()).orderByChild("time");
    }

    public void onNewTrack() {
        // As with the new-track callback: once tracks exist, the live adapter shows new ones.
        if (!hasTracks) {
            checkTrackListAndLoad();
        }
    }

    private String getUid() {
        // getCurrentUser() returns null when nobody is signed in, and this line then throws
        // NullPointerException, so every database path here needs a signed-in user.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the adapter's database listener when the view goes away, so no updates reach views
        // that no longer exist.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
