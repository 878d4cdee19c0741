/*
 * Reads the EXTRAS node under the database root once and passes its contents to Extras.
 * refreshData stores the root reference and a new listener in static fields, then attaches the
 * listener. On the first data callback the listener converts the snapshot, calls
 * refreshApplicationConstants and detaches itself through the static reference, so that field must
 * still point at the root when the callback runs.
 */
package com.renmerix.android.cakeday.utilities;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renmerix.android.cakeday.models.Extras;

public class FirebaseUtility {

    private static DatabaseReference databaseReference;
    private static ValueEventListener extraDataListener;

    private static ValueEventListener extraDataListener() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node skips the conversion but still falls through to removing the
                // listener.
                if(dataSnapshot.exists()) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Jackson maps the snapshot's plain value, a map of child keys for an object
                    // node, onto the Extras fields.
                    Extras extras = objectMapper.convertValue(dataSnapshot.getValue(), Extras.class);
                    extras.refreshApplicationConstants();
                }
                // Only a single read is needed, so stop listening afterwards. This listener is
                // removed, not the latest one in the static field.
                databaseReference.child(AppConstantsUtility.EXTRAS).removeEventListener(this);
            }

            // Cancellation is ignored, so refreshApplicationConstants is not called.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
    }

    public static void refreshData() {
        databaseReference = FirebaseDatabase.getInstance().getReference().getRef();
        extraDataListener = extraDataListener();
        databaseReference.child(AppConstantsUtility.EXTRAS).addValueEventListener(extraDataListener);
    }

}
