/*
 * Room access to the Temp table: bulk insert, reads filtered on its oldAltered, oldFavourite and
 * oldMyProfile columns, and a newReplace marker that can be set on every row, reset, and queried.
 */
package com.renmerix.android.cakeday.repositories;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renmerix.android.cakeday.models.Temp;

import java.util.List;

@Dao
public interface TempDao {

    @Query("SELECT * FROM temp")
    List<Temp> retrieveItemsToReplaceWithOldData();

    @Query("SELECT * FROM Temp WHERE `oldAltered` = 1")
    List<Temp> retrieveAltered();

    /**
     * Sets newReplace on every row; unMarkAllItemsForReplace resets only the rows where it is 1.
     */
    @Query("UPDATE Temp SET `newReplace` = 1 WHERE 1 = 1")
    void markAllItemsForReplace();

    /**
     * Rows that conflict with an existing row are skipped and get -1 in their array slot.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Long[] insertAll(List<Temp> tempList);

    @Update
    void updateTemp(Temp temp);

    @Query("DELETE FROM Temp WHERE 1 = 1")
    void deleteTemp();

    @Query("UPDATE Temp SET `newReplace` = 0 WHERE `newReplace` = 1")
    void unMarkAllItemsForReplace();

    @Query("SELECT * FROM Temp WHERE `newReplace` = 1")
    List<Temp> retrieveItemsToReplaceWithNewData();

    @Query("SELECT * FROM temp WHERE `oldFavourite` = 1")
    List<Temp> retrieveFavourites();

    @Query("SELECT * FROM temp WHERE `oldMyProfile` = 1")
    List<Temp> retrieveMyProfileEvents();
}
