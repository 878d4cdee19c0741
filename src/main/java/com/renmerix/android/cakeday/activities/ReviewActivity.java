/*
 * Lists Temp records for the user to review and mark for replacement. Both the records and a count
 * are fetched through RepositoryUtility and arrive in the callback overrides below. While
 * retrieval runs, a status layout is shown and the list is hidden until showAlteredData delivers
 * items. updateProgress either runs retrieval again when data and count are both flagged ready, or
 * shows the count text and keeps the replace count. On back, that count is handed to the caller as
 * the result code.
 */
package com.renmerix.android.cakeday.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.adapters.ReviewAdapter;
import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import java.util.ArrayList;

public class ReviewActivity extends BaseActivity {

    private ReviewAdapter reviewAdapter;
    private FrameLayout selectAllButton;
    private FrameLayout unSelectAllButton;
    private LinearLayout retrievingStatusLayout;
    private ConstraintLayout retrievingRecyclerViewLayout;
    private FrameLayout backButtonLayout;
    private TextView countForSync;
    private TextView infoText;
    /**
     * Number of items marked for replacement, as last reported to updateProgress; starts at 0.
     */
    private Integer itemsToReplaceWithNewData;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_review;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportPostponeEnterTransition();
        initialize();
        setListeners();
        retrievePeopleData();
        supportStartPostponedEnterTransition();
    }

    @Override
    protected void initialize() {
        super.initialize();
        RecyclerView reviewRecycleView = findViewById(R.id.reviewRecyclerView);
        backButtonLayout = findViewById(R.id.backButtonLayout);
        retrievingStatusLayout = findViewById(R.id.retrievingStatusLayout);
        retrievingRecyclerViewLayout = findViewById(R.id.retrievingRecyclerViewLayout);
        unSelectAllButton = findViewById(R.id.unSelectAllButton);
        selectAllButton = findViewById(R.id.selectAllButton);
        countForSync = findViewById(R.id.countForSync);
        infoText = findViewById(R.id.infoText);
        reviewAdapter = new ReviewAdapter(this);
        reviewRecycleView.setAdapter(reviewAdapter);
        reviewRecycleView.addItemDecoration(new DividerItemDecoration(reviewRecycleView.getContext(), DividerItemDecoration.VERTICAL));
        reviewRecycleView.setLayoutManager(new LinearLayoutManager(this));
        itemsToReplaceWithNewData = 0;
    }

    private void setListeners() {
        selectAllButton.setOnClickListener(v -> markAllItemsForReplace());
        unSelectAllButton.setOnClickListener(v -> unMarkAllItemsForReplace());
        backButtonLayout.setOnClickListener(v -> onBackPressed());
    }

    private void markAllItemsForReplace() {
        // Marking happens in the repository; this screen is not changed directly here.
        RepositoryUtility.getInstance(this, ReviewActivity.this).markAllItemsForReplace();
    }

    private void unMarkAllItemsForReplace() {
        RepositoryUtility.getInstance(this, ReviewActivity.this).unMarkAllItemsForReplace();
    }

    /**
     * Called at start and again from updateProgress; each call hides the list behind the status
     * view until the data callback arrives.
     */
    private void retrievePeopleData() {
        retrievingRecyclerViewLayout.setVisibility(View.INVISIBLE);
        retrievingStatusLayout.setVisibility(View.VISIBLE);
        RepositoryUtility.getInstance(this, ReviewActivity.this).retrieveAlteredData();
        RepositoryUtility.getInstance(this, ReviewActivity.this).retrieveTempCount();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The count itself is the result code, so the caller reads it from resultCode; a count of
        // 0 has the same value as RESULT_CANCELED. setResult must come before super.onBackPressed,
        // which finishes the activity and delivers the result.
        setResult(itemsToReplaceWithNewData, returnIntent);
        super.onBackPressed();
    }

    @Override
    public void showAlteredData(ArrayList<Temp> tempList) {
        // The adapter is filled before the list is made visible.
        reviewAdapter.updateDataSet(tempList);
        retrievingStatusLayout.setVisibility(View.INVISIBLE);
        retrievingRecyclerViewLayout.setVisibility(View.VISIBLE);
        infoText.setText(R.string.review_data_information);
    }

    @Override
    public void updateTemp(Temp temp) {
        // Hands the changed item to the repository.
        RepositoryUtility.getInstance(this, ReviewActivity.this).updateTemp(temp);
    }

    @Override
    public void updateProgress(Boolean dataReady, Boolean countReady, String itemsToSync, Integer itemsToReplaceWithNewData) {
        // When both flags are true, a fresh retrieval starts and hides the list until new data
        // arrives. Otherwise a non-null count string updates the label and the stored count, and a
        // null one changes nothing.
        if (dataReady && countReady) {
            retrievePeopleData();
        } else if (itemsToSync != null) {
            this.itemsToReplaceWithNewData = itemsToReplaceWithNewData;
            countForSync.setText(itemsToSync);
        }
    }


}
