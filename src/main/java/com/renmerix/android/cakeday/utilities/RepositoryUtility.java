/*
 * Runs the reads and writes for three Room databases (events, a temp table and app settings) on
 * AsyncTask background threads, and reports each result to one shared callback on the main thread.
 * A single instance, created by getInstance, owns the databases. Each public method stores its
 * input in a static field or passes it to execute, starts a task and returns at once. allPeople
 * caches the full event list between calls: create, update and delete tasks edit it in place, and
 * the bulk tasks drop it or rebuild it. The temp-table flow needs its calls in order: prepareTask
 * fills the table, marking and updateTemp change its rows, and insertTask reads them and then
 * chains into rebaseAllEvents, which empties the table.
 */
package com.renmerix.android.cakeday.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.room.Room;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.models.Temp;
import com.renmerix.android.cakeday.repositories.AppDatabase;
import com.renmerix.android.cakeday.repositories.PersonDatabase;
import com.renmerix.android.cakeday.repositories.TempDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * The static fields carry inputs and results between the public methods and the tasks, so all
 * callers share them. getInstance must run before any other method, or the databases and the
 * callback are still null.
 */
public class RepositoryUtility {

  /**
   * Held weakly so the repository does not keep a screen's context alive. get() can return null
   * once that context has been collected.
   */
  private static WeakReference<Context> contextReference;
  /**
   * Replaced on every getInstance call. The tasks read it only in onPostExecute, so the result of
   * a task that is already running goes to whichever callback was set last.
   */
  private static CallbackUtility callbackUtility;
  /**
   * Result slot shared by every retrieve task that has no list field of its own. Each
   * onPostExecute passes whatever list the slot holds at that moment.
   */
  private static ArrayList<Person> personList;
  /**
   * Input slot for the single-event methods. Each task copies it into its own final field when it
   * is constructed, which happens before execute.
   */
  private static Person person;
  /**
   * In-memory copy of all events, where null means not loaded. Create, update and delete change it
   * in place. insertTask, unlink-all and delete-all set it to null, and RebaseAllEvents reloads it
   * from the table.
   */
  private static ArrayList<Person> allPeople;
  /**
   * Rows read from the temp table by RetrieveAlteredData, handed to showAlteredData.
   */
  private static ArrayList<Temp> alteredData;
  /**
   * Input slot for updateTemp; UpdateTemp copies it when constructed.
   */
  private static Temp temp;
  private static RepositoryUtility repositoryUtility;
  private static PersonDatabase personDatabase;
  private static TempDatabase tempDatabase;
  private static AppDatabase appDatabase;
  /**
   * The last task started of each kind, kept so the next call of the same kind can cancel it.
   * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the old run does
   * not report, although its background work may already have written.
   */
  private RetrieveAllEvents retrieveAllEvents;
  private RebaseAllEvents rebaseAllEvents;
  private RetrieveAlteredData retrieveAlteredData;
  /**
   * Bounds for the two-argument retrieveAllEvents. RetrieveFilteredEvents reads them when it runs,
   * not when it is created.
   */
  private static Long startDate;
  private static Long endDate;
  private MarkAllForReplace markAllForReplace;
  private UnMarkAllForReplace unMarkAllForReplace;
  private RetrieveManuallyAddedEvents retrieveManuallyAddedEvents;
  private RetrieveFacebookEvents retrieveFacebookEvents;
  private RetrieveAlteredEvents retrieveAlteredEvents;
  private RetrieveBirthdayEvents retrieveBirthdayEvents;
  private RetrieveWeddingEvents retrieveWeddingEvents;
  private RetrieveOtherEvents retrieveOtherEvents;
  private RetrieveFavouriteEvents retrieveFavouriteEvents;
  private RetrieveAllEventsExceptMyProfile retrieveAllEventsExceptMyProfile;
  private RetrieveMyProfileEvents retrieveMyProfileEvents;

  /**
   * Only the first call creates the instance and opens the three databases, using that call's
   * context. Later calls keep the databases and only replace the context reference and the
   * callback.
   */
  public static RepositoryUtility getInstance(Context context, CallbackUtility callbackUtility){
    contextReference = new WeakReference<>(context);
    if(Objects.equals(null, repositoryUtility)) {
      repositoryUtility = new RepositoryUtility();
      appDatabase =  Room.databaseBuilder(context, AppDatabase.class, AppConstantsUtility.APP).build();
      personDatabase =  Room.databaseBuilder(context, PersonDatabase.class, AppConstantsUtility.PERSON).build();
      tempDatabase =  Room.databaseBuilder(context, TempDatabase.class, AppConstantsUtility.TEMP).build();
    }
    RepositoryUtility.callbackUtility = callbackUtility;
    return repositoryUtility;
  }

  /**
   * Stores the current time, as milliseconds since the epoch written as a decimal string, in the
   * App row keyed LAST_BACKUP_TIME_LOCAL. It touches the database on the calling thread, and it is
   * only called from doInBackground methods.
   */
  private static void updateLastBackupTimeLocal() {
    appDatabase.daoAccess().update(new App(AppConstantsUtility.LAST_BACKUP_TIME_LOCAL, String.valueOf(new Date().getTime())));
  }

  /**
   * Marking and unmarking cancel each other, so only the latest choice reaches the callback. A
   * cancelled run may still have changed the temp table before it stopped.
   */
  public void markAllItemsForReplace(){
    if(!Objects.equals(null, markAllForReplace)) markAllForReplace.cancel(true);
    if(!Objects.equals(null, unMarkAllForReplace)) unMarkAllForReplace.cancel(true);
    markAllForReplace = new MarkAllForReplace();
    markAllForReplace.execute();
  }

  public void unMarkAllItemsForReplace(){
    if(!Objects.equals(null, markAllForReplace)) markAllForReplace.cancel(true);
    if(!Objects.equals(null, unMarkAllForReplace)) unMarkAllForReplace.cancel(true);
    unMarkAllForReplace = new UnMarkAllForReplace();
    unMarkAllForReplace.execute();
  }

  /**
   * Rebuilds the temp table from scratch. Run it before marking, updateTemp or insertTask, because
   * all of them work on its rows. Nothing is cancelled here, since each run clears the table
   * first.
   */
  public void prepareTask(){
    PrepareTask prepareTask = new PrepareTask();
    prepareTask.execute();
  }

  /**
   * Cancels a pending earlier read, so only the newest list of temp rows reaches showAlteredData.
   */
  public void retrieveAlteredData(){
    if(!Objects.equals(null, retrieveAlteredData)) retrieveAlteredData.cancel(true);
    retrieveAlteredData = new RetrieveAlteredData();
    retrieveAlteredData.execute();
  }

  /**
   * The row is written as given. Afterwards UpdateTemp asks for fresh counts through
   * retrieveTempCount.
   */
  public void updateTemp(Temp temp){
    RepositoryUtility.temp = temp;
    UpdateTemp updateTemp = new UpdateTemp();
    updateTemp.execute();
  }

  /**
   * The App row found is passed to showLastBackupTimeLocal as returned, null included.
   */
  public void checkLastBackupTimeLocal(){
    CheckLastBackupTimeLocal checkLastBackupTimeLocal = new CheckLastBackupTimeLocal();
    checkLastBackupTimeLocal.execute();
  }

  /**
   * Empties the event table and drops the cache. The callback then gets showDeletedData with null.
   */
  public void deleteAllEvents(){
    DeleteAllEvents deleteAllEvents = new DeleteAllEvents();
    deleteAllEvents.execute();
  }

  /**
   * Reports the number of stored events as the last argument of updateProgress, with no message.
   */
  public void retrieveCount(){
    RetrieveCount retrieveCount = new RetrieveCount();
    retrieveCount.execute();
  }

  /**
   * Reports how many temp rows are marked for each kind of replacement, as a formatted message and
   * a number.
   */
  public void retrieveTempCount(){
    RetrieveTempCount retrieveTempCount = new RetrieveTempCount();
    retrieveTempCount.execute();
  }

  /**
   * Collects eight separate counts for showAppData.
   */
  public void retrieveAppData(){
    RetrieveAppData retrieveAppData = new RetrieveAppData();
    retrieveAppData.execute();
  }

  /**
   * Shows the saving message first, then copies the list into the cache, so later edits to the
   * caller's list do not reach the insert. The chain ends in rebaseAllEvents, which reloads the
   * cache from the table.
   */
  public void insertTask(ArrayList<Person> list){
    callbackUtility.updateProgress(false, false, contextReference.get().getString(R.string.saving_events), null);

    if(!Objects.equals(null, allPeople)) allPeople = null;
    allPeople = new ArrayList<>(list);

    InsertTask insertTask = new InsertTask();
    insertTask.execute();
  }

  /**
   * Served from the cache when it is loaded. Any pending earlier run is cancelled, so only the
   * newest one reports.
   */
  public void retrieveAllEvents(){
    if(!Objects.equals(null, retrieveAllEvents)) retrieveAllEvents.cancel(true);
    retrieveAllEvents = new RetrieveAllEvents();
    retrieveAllEvents.execute();
  }

  /**
   * Also called by InsertTask.onPostExecute through the singleton. That call, too, shows the
   * rebasing message and cancels any earlier rebase still pending.
   */
  public void rebaseAllEvents(){
    callbackUtility.updateProgress(false, false, contextReference.get().getString(R.string.rebasing_events), null);

    if(!Objects.equals(null, rebaseAllEvents)) rebaseAllEvents.cancel(true);
    rebaseAllEvents = new RebaseAllEvents();
    rebaseAllEvents.execute();
  }

  /**
   * Each category read below follows the same pattern: cancel the previous run of that kind, start
   * a new one, and report through showPeopleData.
   */
  public void retrieveManuallyAddedEvents(){
    if(!Objects.equals(null, retrieveManuallyAddedEvents)) retrieveManuallyAddedEvents.cancel(true);
    retrieveManuallyAddedEvents = new RetrieveManuallyAddedEvents();
    retrieveManuallyAddedEvents.execute();
  }

  public void retrieveFacebookEvents(){
    if(!Objects.equals(null, retrieveFacebookEvents)) retrieveFacebookEvents.cancel(true);
    retrieveFacebookEvents = new RetrieveFacebookEvents();
    retrieveFacebookEvents.execute();
  }

  public void retrieveAlteredEvents(){
    if(!Objects.equals(null, retrieveAlteredEvents)) retrieveAlteredEvents.cancel(true);
    retrieveAlteredEvents = new RetrieveAlteredEvents();
    retrieveAlteredEvents.execute();
  }

  public void retrieveBirthdayEvents(){
    if(!Objects.equals(null, retrieveBirthdayEvents)) retrieveBirthdayEvents.cancel(true);
    retrieveBirthdayEvents = new RetrieveBirthdayEvents();
    retrieveBirthdayEvents.execute();
  }

  public void retrieveWeddingEvents(){
    if(!Objects.equals(null, retrieveWeddingEvents)) retrieveWeddingEvents.cancel(true);
    retrieveWeddingEvents = new RetrieveWeddingEvents();
    retrieveWeddingEvents.execute();
  }

  public void retrieveOtherEvents(){
    if(!Objects.equals(null, retrieveOtherEvents)) retrieveOtherEvents.cancel(true);
    retrieveOtherEvents = new RetrieveOtherEvents();
    retrieveOtherEvents.execute();
  }

  public void retrieveFavouriteEvents(){
    if(!Objects.equals(null, retrieveFavouriteEvents)) retrieveFavouriteEvents.cancel(true);
    retrieveFavouriteEvents = new RetrieveFavouriteEvents();
    retrieveFavouriteEvents.execute();
  }

  /**
   * Unlike the no-argument version, this overload cancels nothing, so each call reports on its
   * own. Its bounds are kept in static fields, not passed to execute.
   */
  public void retrieveAllEvents(Long startDate, Long endDate){
    RepositoryUtility.startDate = startDate;
    RepositoryUtility.endDate = endDate;

    RetrieveFilteredEvents retrieveFilteredEvents = new RetrieveFilteredEvents();
    retrieveFilteredEvents.execute();
  }

  /**
   * The arguments go through execute as type, start, end, and the task casts them back by
   * position, so the order must stay the same in both places.
   */
  public void retrieveFavouriteFilteredEvents(String reminderType, Long startDate, Long endDate){
    RetrieveFavouriteFilteredEvents retrieveFavouriteFilteredEvents = new RetrieveFavouriteFilteredEvents();
    retrieveFavouriteFilteredEvents.execute(reminderType, startDate, endDate);
  }

  public void retrieveNonFavouriteFilteredEvents(String reminderType, Long startDate, Long endDate){
    RetrieveNonFavouriteFilteredEvents retrieveNonFavouriteFilteredEvents = new RetrieveNonFavouriteFilteredEvents();
    retrieveNonFavouriteFilteredEvents.execute(reminderType, startDate, endDate);
  }

  /**
   * The callback gets the profile's own events together with the filtered list, tagged with
   * reminderType.
   */
  public void retrieveMyProfileFilteredEvents(String reminderType, Long startDate, Long endDate){
    RetrieveMyProfileFilteredEvents retrieveMyProfileFilteredEvents = new RetrieveMyProfileFilteredEvents();
    retrieveMyProfileFilteredEvents.execute(reminderType, startDate, endDate);
  }

  public void retrieveAllEventsExceptMyProfile(){
    if(!Objects.equals(null, retrieveAllEventsExceptMyProfile)) retrieveAllEventsExceptMyProfile.cancel(true);
    retrieveAllEventsExceptMyProfile = new RetrieveAllEventsExceptMyProfile();
    retrieveAllEventsExceptMyProfile.execute();
  }

  public void retrieveMyProfileEvents(){
    if(!Objects.equals(null, retrieveMyProfileEvents)) retrieveMyProfileEvents.cancel(true);
    retrieveMyProfileEvents = new RetrieveMyProfileEvents();
    retrieveMyProfileEvents.execute();
  }

  /**
   * The type is set on the caller's object before the task runs, so the caller sees the change at
   * once.
   */
  public void unlinkAllEventsFromMyProfile(Person person) {
    person.setType(AppConstantsUtility.DEFAULT_TYPE);
    RepositoryUtility.person = person;

    UnlinkAllEvents unlinkAllEvents = new UnlinkAllEvents();
    unlinkAllEvents.execute();
  }

  /**
   * As with unlink-all, the caller's object is changed before the task is created, and
   * UnlinkThisEvent writes that changed object into the cache.
   */
  public void unlinkThisEventFromMyProfile(Person person) {
    person.setType(AppConstantsUtility.DEFAULT_TYPE);
    RepositoryUtility.person = person;

    UnlinkThisEvent unlinkThisEvent = new UnlinkThisEvent();
    unlinkThisEvent.execute();
  }

  /**
   * The person is passed through a static field. UpdateTask takes its own copy of the reference
   * when constructed here, so a later call cannot swap it.
   */
  public void updateEvent(Person person){
    RepositoryUtility.person = person;
    UpdateTask updateTask = new UpdateTask();
    updateTask.execute();
  }

  /**
   * DeleteTask removes this object from the cache and the table, then hands it to showDeletedData.
   */
  public void deleteEvent(Person person){
    RepositoryUtility.person = person;
    DeleteTask deleteTask = new DeleteTask();
    deleteTask.execute();
  }

  /**
   * CreateTask reports this object through showUpdatedData even when the insert returned no id.
   */
  public void createEvent(Person person){
    RepositoryUtility.person = person;
    CreateTask createTask = new CreateTask();
    createTask.execute();
  }

  /**
   * The person is taken from the static field when the task is made. The same object goes to the
   * callback whether or not a row was inserted.
   */
  private static class CreateTask extends AsyncTask<Void, Void, Void> {
    // The person this task was made for; a later call sets the static field to its own.
    private final Person person = RepositoryUtility.person;
    /**
     * The id returned by insert, or null. It is written in doInBackground and read in
     * onPostExecute, which AsyncTask runs afterwards on the main thread.
     */
    Long created;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Insertion process started");
      updateLastBackupTimeLocal();

      created = personDatabase.daoAccess().insert(person);
      // The person joins the cache only when the insert returned an id and the cache is loaded. An
      // unloaded cache picks the row up on its next full read.
      if(!Objects.equals(null, created) && !Objects.equals(null, allPeople)) allPeople.add(person);

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      if(!Objects.equals(null, created)) Log.d("PersonRepository", "Inserted 1 record");
      else Log.d("PersonRepository", "Inserted zero records");

      Log.d("PersonRepository", "Insertion process completed");

      callbackUtility.showUpdatedData(person);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Removes the person taken from the static field from both the cache and the person table, then
   * reports it to the callback.
   */
  private static class DeleteTask extends AsyncTask<Void, Void, Void> {
    // The person this task was made for; a later call sets the static field to its own.
    private final Person person = RepositoryUtility.person;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Delete process started");

      // remove drops the first element equal by Person.equals, and does nothing if none matches.
      // The table delete runs either way.
      if(!Objects.equals(null, allPeople)) allPeople.remove(person);
      updateLastBackupTimeLocal();
      personDatabase.daoAccess().deletePerson(person);

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Delete process completed");

      callbackUtility.showDeletedData(person);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Writes the person taken from the static field to the cache, if present, and to the database.
   */
  private static class UpdateTask extends AsyncTask<Void, Void, Void> {
    // The person this task was made for; a later call sets the static field to its own.
    private final Person person = RepositoryUtility.person;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Update process started");

      // Matched by Person.equals. The matching element is replaced at the same index, so the list
      // keeps its order. With no match the cache is left alone, but the table is still updated.
      if(!Objects.equals(null, allPeople))
        if(!Objects.equals(allPeople.indexOf(person), -1))
          allPeople.set(allPeople.indexOf(person), person);
      updateLastBackupTimeLocal();
      personDatabase.daoAccess().updatePerson(person);

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Update process completed");

      callbackUtility.showUpdatedData(person);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Resets every profile-linked event to the default type, then drops the cache so the next
   * retrieveAllEvents reads the changed rows. The callback gets the person the caller passed in.
   */
  private static class UnlinkAllEvents extends AsyncTask<Void, Void, Void> {
    // The person this task was made for; a later call sets the static field to its own.
    private final Person person = RepositoryUtility.person;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Unlinking all events process started");

      updateLastBackupTimeLocal();
      // The stored rows go back to type 0 as well, or the next write of one would link it again.
      for(Person linked: personDatabase.daoAccess().retrieveMyProfileEvents()) {
        linked.setType(AppConstantsUtility.DEFAULT_TYPE);
        personDatabase.daoAccess().updatePerson(linked);
      }
      // Runs after the per-row loop, so both the row updates and the DAO's bulk unlink apply.
      personDatabase.daoAccess().unlinkAllEventsFromMyProfile();

      // Set to null inside doInBackground, so a retrieveAllEvents run later than this one reloads
      // from the table.
      allPeople = null;

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Unlinking all events process completed");

      callbackUtility.showUpdatedData(person);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Resets one event: first its cache entry, then the matching stored profile rows, then the DAO
   * unlink keyed by its unique id.
   */
  private static class UnlinkThisEvent extends AsyncTask<Void, Void, Void> {
    // The person this task was made for; a later call sets the static field to its own.
    private final Person person = RepositoryUtility.person;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Unlinking this event process started");

      if(!Objects.equals(null, allPeople))
        if(!Objects.equals(allPeople.indexOf(person), -1))
          allPeople.set(allPeople.indexOf(person), person);
      updateLastBackupTimeLocal();
      // The stored row goes back to type 0 as well, keeping its stored date.
      for(Person linked: personDatabase.daoAccess().retrieveMyProfileEvents()) {
        // Person.equals compares the caller's object with each stored row to find the ones to
        // reset.
        if(linked.equals(person)) {
          linked.setType(AppConstantsUtility.DEFAULT_TYPE);
          personDatabase.daoAccess().updatePerson(linked);
        }
      }
      // Keyed by getUniqueId. It runs after the loop, whether or not the loop found a match.
      personDatabase.daoAccess().unlinkThisEventFromMyProfile(person.getUniqueId());

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Unlinking this event process completed");

      callbackUtility.showUpdatedData(person);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Copies the DAO result into the shared personList before reporting it.
   */
  private static class RetrieveAllEventsExceptMyProfile extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving all people except my profile");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveAllEventsExceptMyProfile());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded all people except my profile");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Reads the events linked to the profile into the shared personList.
   */
  private static class RetrieveMyProfileEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving my profile events");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveMyProfileEvents());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded my profile events");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Fills the cache only when it is null. For example, after insertTask sets it to null, the next
   * call reads the whole table. Otherwise the list already in memory is reused.
   */
  private static class RetrieveAllEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      if(Objects.equals(null, allPeople)) {
        allPeople = new ArrayList<>(personDatabase.daoAccess().retrieveAll());
        Log.d("PersonRepository", "Retrieving all people");
      }
      else Log.d("PersonRepository", "Using cached people data");
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded all people");
      // Passes the cache list itself, not a copy, so later create, update and delete tasks change
      // the list the callback already holds.
      callbackUtility.showPeopleData(allPeople);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Writes the whole cache to the event table. Before that, it deletes each event whose temp row
   * is marked to take the new data, converted back to a Person, so that the insert can write its
   * new version.
   */
  private static class InsertTask extends AsyncTask<Void, Void, Void> {
    Long[] rowIds;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Insertion process started");
      updateLastBackupTimeLocal();
      // Edited events chosen in review to take the new data are dropped, so the insert writes it.
      for(Temp temp: tempDatabase.daoAccess().retrieveItemsToReplaceWithNewData())
        personDatabase.daoAccess().deletePerson(EventUtility.getInstance().copyToPerson(temp));
      // insertAll takes the whole cached list and returns an array of row ids, which onPostExecute
      // counts.
      rowIds = personDatabase.daoAccess().insertAll(allPeople);
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      if(!Objects.equals(null, rowIds)) Log.d("PersonRepository", "Inserted " + rowIds.length + " records");
      else Log.d("PersonRepository", "Inserted zero records");
      Log.d("PersonRepository", "Insertion process completed");

      // The cache is dropped here. rebaseAllEvents rebuilds it from the table after its own
      // writes.
      allPeople = null;

      // Starts the rebase from the main thread, so it begins only after the insert has finished.
      repositoryUtility.rebaseAllEvents();

      super.onPostExecute(aVoid);
    }
  }

  /**
   * Counts the temp rows marked for each kind of replacement and sends both counts as one message.
   */
  private static class RetrieveTempCount extends AsyncTask<Void, Void, Void> {
    int itemsToReplaceWithNewData = 0;
    int itemsToReplaceWithOldData = 0;
    int totalCount = 0;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieve Temp Count started");

      itemsToReplaceWithNewData = tempDatabase.daoAccess().retrieveItemsToReplaceWithNewData().size();
      itemsToReplaceWithOldData = tempDatabase.daoAccess().retrieveItemsToReplaceWithOldData().size();
      // For example, 3 rows marked for new data and 2 for old data give a total of 5.
      totalCount = itemsToReplaceWithNewData + itemsToReplaceWithOldData;

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Retrieve Temp Count completed");

      // With the numbers above, review_count is formatted with 3 and 5, and 3 is passed as the
      // last argument.
      callbackUtility.updateProgress(false, false, contextReference.get().getString(R.string.review_count, itemsToReplaceWithNewData, totalCount), itemsToReplaceWithNewData);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Reads the event count from the table, not from the cache.
   */
  private static class RetrieveCount extends AsyncTask<Void, Void, Void> {
    int totalCount = 0;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieve Count started");

      totalCount = personDatabase.daoAccess().retrieveAllEventsCount();

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Retrieve Count completed");

      callbackUtility.updateProgress(false, false, null, totalCount);
      super.onPostExecute(aVoid);
    }
  }

  private static class DeleteAllEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Delete all events started");
      // The cache is dropped, so the next retrieveAllEvents reads what is left, and the change is
      // stamped like every other write.
      allPeople = null;
      updateLastBackupTimeLocal();
      // Runs after the timestamp update, so the stamp is written even when the table is already
      // empty.
      personDatabase.daoAccess().deleteAll();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Delete all events completed");

      // null stands in for a single deleted event, because every row went.
      callbackUtility.showDeletedData(null);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Reads the App row written by updateLastBackupTimeLocal.
   */
  private static class CheckLastBackupTimeLocal extends AsyncTask<Void, Void, Void> {
    App app;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Check last backup time local started");
      app = appDatabase.daoAccess().checkLastBackupTimeLocal();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Check last backup time local completed");
      callbackUtility.showLastBackupTimeLocal(app);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Clears the temp table, copies the events the DAO reports as modified into it, and counts the
   * rows it then finds altered.
   */
  private static class PrepareTask extends AsyncTask<Void, Void, Void> {
    Long[] rowIds;
    Integer altered;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Preparation process started");

      // Cleared first so that rows from an earlier run do not mix with this one.
      tempDatabase.daoAccess().deleteTemp();

      ArrayList<Person> modified = new ArrayList<>(personDatabase.daoAccess().retrieveModified());
      // Each modified Person is converted to a Temp by EventUtility before the bulk insert.
      ArrayList<Temp> tempList = EventUtility.getInstance().copyToTemp(modified);
      rowIds = tempDatabase.daoAccess().insertAll(tempList);

      // The count comes from the temp rows just inserted, through the DAO's retrieveAltered query,
      // not from the list in memory.
      altered = tempDatabase.daoAccess().retrieveAltered().size();

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Inserted " + rowIds.length + " records to temp table");
      Log.d("PersonRepository", "Preparation process completed");

      // Sends the flags true and false with no message, and the altered count as the last
      // argument.
      callbackUtility.updateProgress(true, false, null, altered);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Loads the altered temp rows into the static alteredData for showAlteredData.
   */
  private static class RetrieveAlteredData extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving altered people data");
      alteredData = new ArrayList<>(tempDatabase.daoAccess().retrieveAltered());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded altered people data");
      callbackUtility.showAlteredData(alteredData);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Writes the row taken from the static field, then refreshes the counts.
   */
  private static class UpdateTemp extends AsyncTask<Void, Void, Void> {
    // The row this task was made for; a later call sets the static field to its own.
    private final Temp temp = RepositoryUtility.temp;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Temp update started");
      tempDatabase.daoAccess().updateTemp(temp);
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Temp update completed");
      // Calls back through the singleton, so the new counts include this write.
      repositoryUtility.retrieveTempCount();
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Each count is its own query, run one after another in doInBackground.
   */
  private static class RetrieveAppData extends AsyncTask<Void, Void, Void> {
    int allEventsCount = 0;
    int favouritesCount = 0;
    int manuallyAddedCount = 0;
    int facebookCount = 0;
    int alteredCount = 0;
    int birthdaysCount = 0;
    int weddingAnniversariesCount = 0;
    int otherEventsCount = 0;

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieve app data started");
      allEventsCount = personDatabase.daoAccess().retrieveAllEventsCount();
      favouritesCount = personDatabase.daoAccess().retrieveFavouritesCount();
      manuallyAddedCount = personDatabase.daoAccess().retrieveManuallyAddedCount();
      facebookCount = personDatabase.daoAccess().retrieveFacebookCount();
      alteredCount = personDatabase.daoAccess().retrieveAlteredCount();
      birthdaysCount = personDatabase.daoAccess().retrieveBirthdaysCount();
      weddingAnniversariesCount = personDatabase.daoAccess().retrieveWeddingAnniversariesCount();
      otherEventsCount = personDatabase.daoAccess().retrieveOtherEventsCount();

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Retrieve app data completed");

      // The eight counts reach the callback in the order they were read.
      callbackUtility.showAppData(allEventsCount, favouritesCount, manuallyAddedCount, facebookCount,
              alteredCount, birthdaysCount, weddingAnniversariesCount, otherEventsCount);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Marks every temp row through one DAO call. The progress report is the same one
   * UnMarkAllForReplace sends.
   */
  private static class MarkAllForReplace extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Mark process started");
      tempDatabase.daoAccess().markAllItemsForReplace();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Mark process completed");

      // Sends the flags true and true with no message and no number.
      callbackUtility.updateProgress(true, true, null, null);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Clears the mark on every temp row. It is cancelled by, and cancels, MarkAllForReplace.
   */
  private static class UnMarkAllForReplace extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Un-mark process started");
      tempDatabase.daoAccess().unMarkAllItemsForReplace();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Un-mark process completed");

      callbackUtility.updateProgress(true, true, null, null);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Copies choices from the temp table back into the event table: first the rows marked to keep
   * their old data, then the favourites, then the profile links. It then empties the temp table,
   * reloads the cache and stamps the time.
   */
  private static class RebaseAllEvents extends AsyncTask<Void, Void, Void> {
    int unaltered = 0;

    @Override
    protected Void doInBackground(Void... voids) {
      // Each DAO result is copied into a new list before it is looped over.
      for(Temp temp: new ArrayList<Temp>(tempDatabase.daoAccess().retrieveItemsToReplaceWithOldData())) {
        Person person = EventUtility.getInstance().copyToPerson(temp);
        // Each row that keeps its old data overwrites the stored event. For example, 4 such rows
        // leave unaltered at 4.
        personDatabase.daoAccess().updatePerson(person);
        unaltered++;
      }
      Log.d("PersonRepository", unaltered + " records left unaltered");

      int favouriteCount = 0;
      for(Temp temp: new ArrayList<Temp>(tempDatabase.daoAccess().retrieveFavourites())) {
        personDatabase.daoAccess().markAsFavourite(temp.getUniqueId());
        favouriteCount++;
      }
      Log.d("PersonRepository", favouriteCount + " records marked as favourite");

      int linked = 0;
      for(Temp temp: new ArrayList<Temp>(tempDatabase.daoAccess().retrieveMyProfileEvents())) {
        // Links each event by unique id, with 1 as the value passed for the profile mark.
        personDatabase.daoAccess().markAsMyProfile(temp.getUniqueId(), 1);
        linked++;
      }
      Log.d("PersonRepository", linked + " records marked as my profile events");

      // Emptied only after all three passes have read from it. Moving this line earlier would make
      // them find nothing.
      tempDatabase.daoAccess().deleteTemp();

      // Reloads the whole table into the cache, so the next retrieveAllEvents is served from
      // memory.
      allPeople = new ArrayList<>(personDatabase.daoAccess().retrieveAll());

      updateLastBackupTimeLocal();

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded all people");

      // Sends false and true, and with the example above, 4 as the last argument.
      callbackUtility.updateProgress(false, true, null, unaltered);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Cancelled by the next call of its kind. Its list comes from the DAO's
   * retrieveManuallyAddedEvents.
   */
  private static class RetrieveManuallyAddedEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving manual events");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveManuallyAddedEvents());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded manual events");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Same pattern, with the list from retrieveFacebookEvents.
   */
  private static class RetrieveFacebookEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving facebook events");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveFacebookEvents());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded facebook events");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Same pattern, reading altered events from the event table, not from the temp table.
   */
  private static class RetrieveAlteredEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving altered events");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveAlteredEvents());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded altered events");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Same pattern, with the list from retrieveBirthdayEvents.
   */
  private static class RetrieveBirthdayEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving birthday events");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveBirthdayEvents());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded birthday events");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Same pattern, with the list from retrieveWeddingEvents.
   */
  private static class RetrieveWeddingEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving wedding events");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveWeddingEvents());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded wedding events");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Same pattern, with the list from retrieveOtherEvents.
   */
  private static class RetrieveOtherEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving other events");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveOtherEvents());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded other events");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Same pattern, reading favourites from the event table into personList.
   */
  private static class RetrieveFavouriteEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      Log.d("PersonRepository", "Retrieving favourites");
      personList = new ArrayList<>(personDatabase.daoAccess().retrieveFavourites());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      Log.d("PersonRepository", "Loaded favourites");
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  private static class RetrieveFilteredEvents extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      // The bounds are unboxed here, so null bounds throw NullPointerException. With start 100 and
      // end 200 the first query runs. With start 300 and end 50, or with equal bounds, the second
      // query runs.
      if(endDate > startDate)
        personList = new ArrayList<>(personDatabase.daoAccess().retrieveFilteredData1(startDate, endDate));
      else
        personList = new ArrayList<>(personDatabase.daoAccess().retrieveFilteredData2(startDate, endDate));
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // No log lines here. The shared personList goes to showPeopleData.
      callbackUtility.showPeopleData(personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Its own personList field shadows the static one, so concurrent runs do not share a result.
   */
  private static class RetrieveFavouriteFilteredEvents extends AsyncTask<Object, Void, Void> {
    ArrayList<Person> personList;
    String reminderType;

    @Override
    protected Void doInBackground(Object... objects) {
      reminderType = (String) objects[0];
      Long startDate = (Long) objects[1];
      Long endDate = (Long) objects[2];

      // Same choice of query as RetrieveFilteredEvents. For example, start 300 and end 50 take the
      // second query.
      if(endDate > startDate) personList = new ArrayList<>(personDatabase.daoAccess().retrieveFavouriteFilteredData1(startDate, endDate));
      else personList = new ArrayList<>(personDatabase.daoAccess().retrieveFavouriteFilteredData2(startDate, endDate));
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      callbackUtility.showReminderPeopleData(reminderType, personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Same as the favourite version, but with the non-favourite queries.
   */
  private static class RetrieveNonFavouriteFilteredEvents extends AsyncTask<Object, Void, Void> {
    ArrayList<Person> personList;
    String reminderType;

    @Override
    protected Void doInBackground(Object... objects) {
      reminderType = (String) objects[0];
      Long startDate = (Long) objects[1];
      Long endDate = (Long) objects[2];

      // Equal bounds take the second query, as in the other filtered tasks.
      if(endDate > startDate) personList = new ArrayList<>(personDatabase.daoAccess().retrieveNonFavouriteFilteredData1(startDate, endDate));
      else personList = new ArrayList<>(personDatabase.daoAccess().retrieveNonFavouriteFilteredData2(startDate, endDate));
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      callbackUtility.showReminderPeopleData(reminderType, personList);
      super.onPostExecute(aVoid);
    }
  }

  /**
   * Runs the filtered query only when at least one event is linked to the profile.
   */
  private static class RetrieveMyProfileFilteredEvents extends AsyncTask<Object, Void, Void> {
    ArrayList<Person> myProfilePrimaryEvents;
    ArrayList<Person> personList;
    String reminderType;

    @Override
    protected Void doInBackground(Object... objects) {
      reminderType = (String) objects[0];
      Long startDate = (Long) objects[1];
      Long endDate = (Long) objects[2];

      myProfilePrimaryEvents = new ArrayList<>(personDatabase.daoAccess().retrieveMyProfileEvents());
      // With no profile events personList stays null, and the callback gets an empty profile list
      // and a null result.
      if(myProfilePrimaryEvents.size() > 0) {
        if(endDate > startDate)
          personList = new ArrayList<>(personDatabase.daoAccess().retrieveMyProfileFilteredData1(startDate, endDate));
        else personList = new ArrayList<>(personDatabase.daoAccess().retrieveMyProfileFilteredData2(startDate, endDate));
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // Passes the profile list and the filtered list separately, tagged with reminderType.
      callbackUtility.showMyProfilePeopleData(reminderType, myProfilePrimaryEvents, personList);
      super.onPostExecute(aVoid);
    }
  }
}
