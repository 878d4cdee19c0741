/*
 * Runs Google Drive backup and restore of the saved people and shows when each side was last
 * saved. checkAccess starts sign-in, and after a successful sign-in signInSuccessful builds the
 * Drive client and loads both timestamps. A backup flows through initiateBackup, showPeopleData
 * and showByteData: the repository loads the people, EventUtility turns them into bytes and the
 * bytes are uploaded. A restore downloads and unmarshals the people into personList, deletes all
 * local events, reinserts the list in showDeletedData and finishes in updateProgress. The two
 * found flags decide whether the backup and restore buttons proceed or only show a toast. Only one
 * of the login, checking and backup layouts is visible at a time.
 */
package com.renmerix.android.cakeday.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.App;
import com.renmerix.android.cakeday.models.People;
import com.renmerix.android.cakeday.models.Person;
import com.renmerix.android.cakeday.utilities.AlarmUtility;
import com.renmerix.android.cakeday.utilities.AppConstantsUtility;
import com.renmerix.android.cakeday.utilities.DateUtility;
import com.renmerix.android.cakeday.utilities.DriveHelperUtility;
import com.renmerix.android.cakeday.utilities.EventUtility;
import com.renmerix.android.cakeday.utilities.ParcelableUtility;
import com.renmerix.android.cakeday.utilities.RepositoryUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

@SuppressWarnings("FieldCanBeLocal")
public class BackupRestoreFragment extends BaseFragment {
    
    private View view;
    private LinearLayout checkSignInLayout;
    private ConstraintLayout loginLayout;
    private FrameLayout signInWithGoogleButton;
    private FrameLayout backupButton;
    private FrameLayout restoreButton;
    private FrameLayout disconnectFromDriveButton;
    private ConstraintLayout backupAndRestoreLayout;
    private TextView googleAccountText;
    private TextView lastBackupGoogleText;
    private TextView lastBackupLocalText;
    private ProgressBar backupProgress;
    private ProgressBar restoreProgress;
    private DriveHelperUtility driveHelperUtility;
    /**
     * These hold the last text shown for each side, so a failed operation can put the label back.
     */
    private String lastBackupGoogle;
    private String lastBackupLocal;
    private GoogleSignInClient client;
    /**
     * Both flags start false in initialize, so the buttons only show toasts until the status
     * callbacks have run.
     */
    private Boolean localBackupFound;
    private Boolean googleBackupFound;
    /**
     * Holds the downloaded people between deleting the local events and inserting this list again.
     */
    private ArrayList<Person> personList;
    
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState) {
        view = inflater.inflate (R.layout.fragment_backup_restore, container, false);
        initialize ();
        setListeners ();
        // checkAccess runs after setListeners so the sign-in button already works if the login
        // layout is shown.
        checkAccess ();
        return view;
    }
    
    @Override
    public void onResume () {
        super.onResume ();
        // When another step has left an event-state flag on the intent, it is removed and the
        // local backup time is read again.
        if (!Objects.equals (null, navigationActivity.getIntent ().getExtras ())
            && !Objects.equals (null, navigationActivity.getIntent ().getExtras ().get (AppConstantsUtility.EVENT_STATE))) {
            navigationActivity.getIntent ().removeExtra (AppConstantsUtility.EVENT_STATE);
            checkLastBackupTimeLocal ();
        }
    }
    
    @Override
    protected void initialize () {
        super.initialize ();
        
        navigationActivity.updateNavigationActivity (R.string.backup_and_restore, R.id.navigation_settings);
        
        checkSignInLayout = view.findViewById (R.id.checkSignInLayout);
        loginLayout = view.findViewById (R.id.loginLayout);
        signInWithGoogleButton = view.findViewById (R.id.signInWithGoogleButton);
        backupButton = view.findViewById (R.id.backupButton);
        restoreButton = view.findViewById (R.id.restoreButton);
        disconnectFromDriveButton = view.findViewById (R.id.disconnectFromDriveButton);
        backupAndRestoreLayout = view.findViewById (R.id.backupAndRestoreLayout);
        googleAccountText = view.findViewById (R.id.googleAccountText);
        lastBackupGoogleText = view.findViewById (R.id.lastBackupGoogleText);
        lastBackupLocalText = view.findViewById (R.id.lastBackupLocalText);
        backupProgress = view.findViewById (R.id.backupProgress);
        restoreProgress = view.findViewById (R.id.restoreProgress);
        
        // Chained assignments set both flags to false and both labels to empty strings.
        localBackupFound = googleBackupFound = false;
        lastBackupGoogle = lastBackupLocal = "";
    }
    
    private void setListeners () {
        signInWithGoogleButton.setOnClickListener (view -> requestSignIn ());
        backupButton.setOnClickListener (view -> checkBackup ());
        restoreButton.setOnClickListener (view -> checkRestore ());
        disconnectFromDriveButton.setOnClickListener (view -> checkDisconnect ());
    }
    
    private void checkDisconnect () {
        navigationActivity.showConfirmDisconnectLayout (this);
    }
    
    private void checkBackup () {
        // localBackupFound becomes true only when showLastBackupTimeLocal gets a stored value, so
        // a backup needs saved local data.
        if (!localBackupFound) {
            super.showToast (getString (R.string.no_events_saved));
        } else {
            // The fragment passes itself as the target that the confirmation layout works with.
            navigationActivity.showConfirmBackupLayout (this);
        }
    }
    
    private void checkRestore () {
        // googleBackupFound becomes true only when the Drive timestamp query returns a result.
        if (!googleBackupFound) {
            super.showToast (getString (R.string.no_backup_file_found));
        } else {
            navigationActivity.showConfirmRestoreLayout (this);
        }
    }
    
    private void initiateDelete () {
        lastBackupLocalText.setText (R.string.deleting_local_events);
        // The repository reports the deletion through showDeletedData, which carries on with the
        // restore.
        RepositoryUtility.getInstance (context, this).deleteAllEvents ();
    }
    
    private void checkAccess () {
        // The backup spinner belongs to the Drive label and the restore spinner to the local
        // label. checkLastBackupTimeGoogle and showLastBackupTimeLocal hide them.
        backupProgress.setVisibility (View.VISIBLE);
        restoreProgress.setVisibility (View.VISIBLE);
        googleAccountText.setText (R.string.retrieving);
        lastBackupGoogleText.setText (R.string.retrieving);
        lastBackupLocalText.setText (R.string.retrieving);
        
        // A known earlier account starts the sign-in flow again to get a working client. With no
        // account, only the login layout is shown.
        if (GoogleSignIn.getLastSignedInAccount (context) != null) {
            requestSignIn ();
        } else {
            checkSignInLayout.setVisibility (View.GONE);
            backupAndRestoreLayout.setVisibility (View.GONE);
            loginLayout.setVisibility (View.VISIBLE);
        }
    }
    
    private void requestSignIn () {
        
        loginLayout.setVisibility (View.GONE);
        backupAndRestoreLayout.setVisibility (View.GONE);
        checkSignInLayout.setVisibility (View.VISIBLE);
        
        // The sign-in asks for the email and the DRIVE_APPDATA scope, which limits Drive access to
        // the app's own data folder.
        final GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder (
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail ()
                                                    .requestScopes (new Scope (
                                                            DriveScopes.DRIVE_APPDATA))
                                                    .build ();
        client = GoogleSignIn.getClient (context, signInOptions);
        
        // The launcher hands the result of the sign-in screen to handleSignInResult.
        activityLauncher.launch (client.getSignInIntent (), this::handleSignInResult);
    }
    
    private void handleSignInResult (final ActivityResult result) {
        GoogleSignIn.getSignedInAccountFromIntent (result.getData ())
                    .addOnSuccessListener (this::signInSuccessful)
                    .addOnFailureListener (e -> {
                        // A failed or cancelled sign-in returns to the login layout and shows a
                        // toast.
                        checkSignInLayout.setVisibility (View.GONE);
                        backupAndRestoreLayout.setVisibility (View.GONE);
                        loginLayout.setVisibility (View.VISIBLE);
                        super.showToast (getString (R.string.unable_to_sign_in));
                    });
    }
    
    private void signInSuccessful (final GoogleSignInAccount googleSignInAccount) {
        // The credential uses the same DRIVE_APPDATA scope that was requested at sign-in.
        final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2 (context,
                                                                                        Collections.singleton (
                                                                                                DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount (googleSignInAccount.getAccount ());
        final Drive googleDriveService = new Drive.Builder (AndroidHttp.newCompatibleTransport (),
                                                            new GsonFactory (),
                                                            credential).setApplicationName (
                getString (R.string.app_name)).build ();
        
        // driveHelperUtility stays null until this point, so the Drive timestamp query, restore
        // and upload can only run after a successful sign-in.
        driveHelperUtility = new DriveHelperUtility (googleDriveService);
        
        googleAccountText.setText (googleSignInAccount.getEmail ());
        checkLastBackupTimeGoogle ();
        checkLastBackupTimeLocal ();
        
        checkSignInLayout.setVisibility (View.GONE);
        loginLayout.setVisibility (View.GONE);
        backupAndRestoreLayout.setVisibility (View.VISIBLE);
        
        // Each successful sign-in schedules the backup alarm; disconnectFromDrive cancels it.
        AlarmUtility.setupBackupServiceAlarm (context);
    }
    
    private void checkLastBackupTimeLocal () {
        RepositoryUtility.getInstance (context, this).checkLastBackupTimeLocal ();
    }
    
    private void checkLastBackupTimeGoogle () {
        driveHelperUtility.getLatestBackupTimestamp ()
                          .addOnCompleteListener (task -> {
                              // There are three outcomes: a timestamp string, parsed with
                              // Long.parseLong and so required to be a decimal number; a
                              // successful empty result, meaning no backup file; or a failed task,
                              // meaning Drive could not be reached.
                              if (task.isSuccessful () && task.getResult () != null) {
                                  googleBackupFound = true;
                                  lastBackupGoogle = DateUtility.getUserReadableTimestamp (Long.parseLong (task.getResult ()));
                              } else if (task.isSuccessful () && task.getResult () == null) {
                                  googleBackupFound = false;
                                  lastBackupGoogle = getString (R.string.no_backup_file_found);
                              } else {
                                  googleBackupFound = false;
                                  lastBackupGoogle = getString (R.string.could_not_connect_to_drive);
                              }
                              
                              lastBackupGoogleText.setText (lastBackupGoogle);
                              // The backup spinner is hidden whatever the outcome.
                              backupProgress.setVisibility (View.INVISIBLE);
                          });
    }
    
    private void initiateBackup () {
        // The spinner stays visible until the upload finishes in showByteData.
        lastBackupGoogleText.setText (R.string.preparing_to_backup);
        backupProgress.setVisibility (View.VISIBLE);
        // The repository returns the people through showPeopleData.
        RepositoryUtility.getInstance (context, this).retrieveAllEvents ();
    }
    
    private void initiateRestore () {
        lastBackupLocalText.setText (R.string.downloading_backup_file);
        restoreProgress.setVisibility (View.VISIBLE);
        driveHelperUtility.restore ()
                          .addOnCompleteListener (task -> {
                              if (task.isSuccessful () && task.getResult () != null) {
                                  // The downloaded bytes are unmarshalled into a People
                                  // parcelable, and its list is kept for reinsertion.
                                  personList = ParcelableUtility.unMarshall (task.getResult (),
                                                                             People.CREATOR)
                                                                .getPeople ();
                                  // Local events are deleted only after the download and
                                  // unmarshalling succeed, so a failed download leaves them
                                  // unchanged.
                                  initiateDelete ();
                              } else if (task.isSuccessful () && task.getResult () == null) {
                                  // In both failure branches the earlier local label comes back
                                  // and the restore spinner is hidden.
                                  super.showToast (getString (R.string.no_backup_file_found));
                                  lastBackupLocalText.setText (lastBackupLocal);
                                  restoreProgress.setVisibility (View.INVISIBLE);
                              } else {
                                  super.showToast (getString (R.string.could_not_restore_data_from_drive));
                                  lastBackupLocalText.setText (lastBackupLocal);
                                  restoreProgress.setVisibility (View.INVISIBLE);
                              }
                          });
    }
    
    private void disconnectFromDrive () {
        
        // The alarm is cancelled and Drive access is revoked before client is nulled. checkAccess
        // then chooses the layout again from whatever account GoogleSignIn still reports.
        AlarmUtility.cancelBackupServiceAlarm (context);
        
        // client is set only in requestSignIn, so this needs a sign-in to have run first.
        client.revokeAccess ();
        client.signOut ();
        client = null;
        checkAccess ();
    }
    
    @Override
    public void showLastBackupTimeLocal (final App app) {
        // Hiding the restore spinner here ends the loading state that checkAccess started for the
        // local label.
        restoreProgress.setVisibility (View.INVISIBLE);
        // A present value is read as milliseconds and formatted. A null app or a null value counts
        // as no saved events.
        if (app != null && app.getValue () != null) {
            localBackupFound = true;
            lastBackupLocal = DateUtility.getUserReadableTimestamp (Long.parseLong (app.getValue ()));
        } else {
            localBackupFound = false;
            lastBackupLocal = getString (R.string.no_events_saved);
        }
        lastBackupLocalText.setText (lastBackupLocal);
    }
    
    @Override
    public void showPeopleData (final ArrayList<Person> people) {
        // EventUtility prepares the bytes for backup from the people list and delivers them to
        // showByteData.
        EventUtility.getInstance (this).prepareEventByteDataForBackup (people);
    }
    
    @Override
    public void showByteData (final byte[] bytes) {
        // Runs after the byte data is ready and uploads it to Drive.
        lastBackupGoogleText.setText (R.string.uploading_backup_file);
        driveHelperUtility.backup (bytes)
                          .addOnCompleteListener (task -> {
                              if (task.isSuccessful ()) {
                                  // A successful upload calls checkAccess, which starts sign-in
                                  // again and reloads both timestamps.
                                  checkAccess ();
                              } else {
                                  super.showToast (getString (R.string.could_not_backup_data_to_drive));
                                  // A failed upload puts the earlier Drive label back and hides
                                  // the spinner.
                                  lastBackupGoogleText.setText (lastBackupGoogle);
                                  backupProgress.setVisibility (View.INVISIBLE);
                              }
                          });
    }
    
    @Override
    public void showDeletedData (final Person person) {
        // The deletion is recorded on the host intent; updateProgress replaces it with
        // EVENT_UPDATED when the insert completes. The person argument is not used.
        navigationActivity.getIntent ().putExtra (AppConstantsUtility.EVENT_STATE, AppConstantsUtility.EVENT_DELETED);
        lastBackupLocalText.setText (R.string.restoring_events);
        // Inserts the people downloaded in initiateRestore.
        RepositoryUtility.getInstance (context, this).insertTask (personList);
    }
    
    @Override
    public void updateProgress (final Boolean operationFound,
                                final Boolean operationCompleted,
                                final String operationName,
                                final Integer operationText) {
        // operationCompleted is unboxed here, so it must not be null. An unfinished call with a
        // non-null operationName changes nothing.
        if (operationCompleted) {
            navigationActivity.getIntent ().putExtra (AppConstantsUtility.EVENT_STATE, AppConstantsUtility.EVENT_UPDATED);
            checkAccess ();
        } else if (operationName == null) {
            super.showToast (getString (R.string.could_not_restore_data_from_drive));
            lastBackupLocalText.setText (lastBackupLocal);
            restoreProgress.setVisibility (View.INVISIBLE);
        }
        
    }
    
    @Override
    public void backupAndRestoreOptions (final boolean backupConfirmed, final boolean restoreConfirmed,
                                         final boolean disconnectConfirmed) {
        // At most one action runs, and backup is checked first when several flags are true.
        if (backupConfirmed) {
            initiateBackup ();
        } else if (restoreConfirmed) {
            initiateRestore ();
        } else if (disconnectConfirmed) {
            disconnectFromDrive ();
        }
    }
}
