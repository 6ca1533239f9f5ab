/*
 * The constructor registers one value listener on the query. Each delivery replaces the row list
 * with the snapshot's children, and the row callbacks read from that list. Subclasses supply the
 * row layout, a holder class with a public View constructor, and populateViewHolder, which fills a
 * row from the child mapped to the model class.
 */
package com.belneza.locationtracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the children of a database query, one row each, kept live as the query's data changes.
 * The progress view hides once data arrives; the empty view shows only while there are no rows.
 * cleanup() stops the listening.
 */
public abstract class CFirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Class<T> mModelClass;
    private final int mModelLayout;
    private final Class<VH> mViewHolderClass;
    private final View mProgressView;
    private final View mEmptyView;
    /**
     * Rows in the order the query delivers its children; the list is rebuilt whole on each change.
     */
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();
    private final Query mQuery;
    /**
     * Stored because removing the listener needs the same object that was registered.
     */
    private final ValueEventListener mListener;

    public CFirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query query, View progressView, View emptyView) {
        mModelClass = modelClass;
        mModelLayout = modelLayout;
        mViewHolderClass = viewHolderClass;
        mProgressView = progressView;
        mEmptyView = emptyView;
        mQuery = query;
        // Registering here means data can arrive as soon as the adapter exists. progressView and
        // emptyView are used without null checks, so both must be given.
        mListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mSnapshots.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    mSnapshots.add(child);
                }
                mProgressView.setVisibility(View.GONE);
                mEmptyView.setVisibility(mSnapshots.isEmpty() ? View.VISIBLE : View.GONE);
                // Every change redraws all rows, because the list is replaced rather than compared
                // with the old one.
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure only the progress view hides; the rows and the empty view stay as
                // they were.
                mProgressView.setVisibility(View.GONE);
            }
        });
    }

    public void cleanup() {
        mQuery.removeEventListener(mListener);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    /**
     * Database location of one row, for example to change or remove that child. A position past
     * the list size throws.
     */
    public DatabaseReference getRef(int position) {
        return mSnapshots.get(position).getRef();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mModelLayout, parent, false);
        try {
            // The holder class needs a public constructor that takes one View; otherwise the
            // reflection error is rethrown unchecked.
            return mViewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, mSnapshots.get(position).getValue(mModelClass), position);
    }

    @Override
    public int getItemCount() {
        return mSnapshots.size();
    }
}
