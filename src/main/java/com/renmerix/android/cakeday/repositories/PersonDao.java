/*
 * Room queries over the Person table: reads filtered on its flag columns (favourite, myProfile,
 * altered, type, source) and on date ranges, plus inserts, updates, deletes and row counts.
 * Date-range reads come in pairs. The "1" form keeps dates between the bounds, and the "2" form
 * keeps dates outside the gap between them, for a range that wraps past the end of the ordering. A
 * row whose flag column is NULL matches neither = 0 nor = 1.
 */
package com.renmerix.android.cakeday.repositories;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renmerix.android.cakeday.models.Person;

import java.util.List;

@Dao
public interface PersonDao {

    @Query("SELECT * FROM person")
    List<Person> retrieveAll();

    /**
     * IGNORE skips a row whose primary key already exists, and Room then returns -1 instead of a
     * new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Long insert(Person person);

    /**
     * Each array slot holds the row id for the matching list element, or -1 where that element was
     * ignored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Long[] insertAll(List<Person> person);

    /**
     * Finds the stored row by primary key; if none matches, nothing changes.
     */
    @Update
    void updatePerson(Person person);

    /**
     * Only rows with favourite = 0 are deleted; favourites and rows whose favourite is NULL stay.
     */
    @Query("DELETE FROM Person WHERE `favourite` = 0")
    void deleteAll();

    @Query("SELECT * FROM Person WHERE `favourite` = 1")
    List<Person> retrieveFavourites();

    @Query("SELECT * FROM Person WHERE `myProfile` = 1")
    List<Person> retrieveMyProfileEvents();

    /**
     * BETWEEN includes both bounds and needs startDate <= endDate; for example, start 300 with end
     * 20 matches nothing here.
     */
    @Query("SELECT * FROM Person WHERE `date` " +
            "BETWEEN :startDate AND :endDate ORDER BY `date` ASC")
    List<Person> retrieveFilteredData1(Long startDate, Long endDate);

    /**
     * For the wrapping case, start 300 with end 20 matches dates of 300 or more and of 20 or less,
     * so 350 and 5 match but 100 does not.
     */
    @Query("SELECT * FROM Person WHERE (`date` " +
            ">= :startDate OR `date` <= :endDate) ORDER BY `date` ASC")
    List<Person> retrieveFilteredData2(Long startDate, Long endDate);

    @Query("SELECT * FROM person WHERE `favourite` = 1 AND `date` " +
            "BETWEEN :startDate AND :endDate ORDER BY `date` ASC")
    List<Person> retrieveFavouriteFilteredData1(Long startDate, Long endDate);

    @Query("SELECT * FROM person WHERE `favourite` = 1 AND (`date` " +
            ">= :startDate OR `date` <= :endDate) ORDER BY `date` ASC")
    List<Person> retrieveFavouriteFilteredData2(Long startDate, Long endDate);

    @Query("SELECT * FROM Person WHERE `myProfile` = 1 AND `date` " +
            "BETWEEN :startDate AND :endDate ORDER BY `date` ASC")
    List<Person> retrieveMyProfileFilteredData1(Long startDate, Long endDate);

    @Query("SELECT * FROM Person WHERE `myProfile` = 1 AND (`date` " +
            ">= :startDate OR `date` <= :endDate) ORDER BY `date` ASC")
    List<Person> retrieveMyProfileFilteredData2(Long startDate, Long endDate);

    /**
     * This filters on myProfile = 0, not on favourite.
     */
    @Query("SELECT * FROM Person WHERE `myProfile` = 0 AND `date` " +
            "BETWEEN :startDate AND :endDate ORDER BY `date` ASC")
    List<Person> retrieveNonFavouriteFilteredData1(Long startDate, Long endDate);

    @Query("SELECT * FROM Person WHERE `myProfile` = 0 AND (`date` " +
            ">= :startDate OR `date` <= :endDate) ORDER BY `date` ASC")
    List<Person> retrieveNonFavouriteFilteredData2(Long startDate, Long endDate);

    @Query("UPDATE Person SET `favourite`  = 1 WHERE `uniqueId` = :uniqueId")
    void markAsFavourite(String uniqueId);

    /**
     * Writes whatever int is passed, so the caller chooses the flag value.
     */
    @Query("UPDATE Person SET `myProfile`  = :myProfile WHERE `uniqueId` = :uniqueId")
    void markAsMyProfile(String uniqueId, int myProfile);

    @Query("SELECT * FROM Person WHERE `myProfile` = 0")
    List<Person> retrieveAllEventsExceptMyProfile();

    @Query("UPDATE Person SET `myProfile`  = 0 WHERE `uniqueId` = :uniqueId")
    void unlinkThisEventFromMyProfile(String uniqueId);

    /**
     * WHERE 1 = 1 matches every row.
     */
    @Query("UPDATE Person SET `myProfile`  = 0 WHERE 1 = 1")
    void unlinkAllEventsFromMyProfile();

    @Query("SELECT * FROM Person WHERE `type` = 0")
    List<Person> retrieveBirthdayEvents();

    @Query("SELECT * FROM Person WHERE `type` = 1")
    List<Person> retrieveWeddingEvents();

    @Query("SELECT * FROM Person WHERE `source` = 'Facebook'")
    List<Person> retrieveFacebookEvents();

    @Query("SELECT * FROM Person WHERE `source` = 'Manual'")
    List<Person> retrieveManuallyAddedEvents();

    @Query("SELECT * FROM Person WHERE `altered` = 1")
    List<Person> retrieveAlteredEvents();

    @Query("SELECT * FROM Person WHERE `myProfile` = 0")
    List<Person> retrieveOtherEvents();

    @Query("SELECT * FROM Person WHERE `altered` = 1")
    List<Person> retrieveModified();

    @Delete
    void deletePerson(Person deletePerson);

    /**
     * uniqueId is NOT NULL, so this count equals the number of rows.
     */
    @Query("SELECT COUNT(uniqueId) FROM Person")
    Integer retrieveAllEventsCount();

    @Query("SELECT COUNT(uniqueId) FROM Person WHERE `favourite` = 1")
    Integer retrieveFavouritesCount();

    @Query("SELECT COUNT(uniqueId) FROM Person WHERE `type` = 0")
    Integer retrieveBirthdaysCount();

    @Query("SELECT COUNT(uniqueId) FROM Person WHERE `type` = 1")
    Integer retrieveWeddingAnniversariesCount();

    @Query("SELECT COUNT(uniqueId) FROM Person WHERE `myProfile` = 0")
    Integer retrieveOtherEventsCount();

    @Query("SELECT COUNT(uniqueId) FROM Person WHERE `source` = 'Manual'")
    Integer retrieveManuallyAddedCount();

    @Query("SELECT COUNT(uniqueId) FROM Person WHERE `altered` = 1")
    Integer retrieveAlteredCount();

    @Query("SELECT COUNT(uniqueId) FROM Person WHERE `source` = 'Facebook'")
    Integer retrieveFacebookCount();
}
