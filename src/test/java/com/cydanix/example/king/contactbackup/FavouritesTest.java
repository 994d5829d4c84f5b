/*
 * Checks the contact details screen, the favourites screen and the favourites database under
 * Robolectric. Each test starts with two device contacts, added so that the one with id 1 sorts
 * second by name. Each then launches through the splash into MainActivity and opens a DBAdapter on
 * the application context, whose favourites the screens show. Screens are reached by tapping rows,
 * and dialog answers go through answer.
 */
package com.cydanix.example.king.contactbackup;

import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.cydanix.example.king.contactbackup.Database.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private Application app;
    private MainActivity main;
    private DBAdapter db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp();
        Phone.addContact(1, "Bob Stone", "555-0111");
        Phone.addContact(2, "Ann Lee", "555-0100");
        main = Phone.next(Robolectric.buildActivity(SplashHomeActivity.class).setup().get(), MainActivity.class);
        db = new DBAdapter(app).open();
    }


    /** The details of the contact at a position of the contacts tab after a search, opened by a tap on its row. */
    private ContactDetailsActivity details(String search, int position) {
        // The helper opens the contacts tab and waits so the list is loaded before the search is
        // applied.
        main.findViewById(R.id.llContact).performClick();
        Phone.idle();
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(search, false);
        Phone.row((RecyclerView) main.findViewById(R.id.rvContact), position).performClick();
        return Phone.next(main, ContactDetailsActivity.class);
    }

    /** The details of the favourite at a position, opened by a tap on its row of the favourites screen. */
    private ContactDetailsActivity favouriteDetails(int position) {
        main.findViewById(R.id.llFavorite).performClick();
        FavoriteActivity favourites = Phone.next(main, FavoriteActivity.class);
        Phone.row((RecyclerView) favourites.findViewById(R.id.rvContact), position).performClick();
        return Phone.next(favourites, ContactDetailsActivity.class);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The test waits after the button so work started by the dialog finishes before the
        // assertions.
        Phone.idle();
    }

    @Test
    public void detailsShowTheContactAndCallMessageAndEdit() {
        // Position 1 is the contact with id 1, because the list is in name order, not the order
        // contacts were added.
        ContactDetailsActivity details = details("", 1);
        View screen = details.getWindow().getDecorView();

        assertEquals("Bob Stone", Phone.text(screen, R.id.nameadd));
        assertEquals("555-0111", Phone.text(screen, R.id.noadd));
        assertEquals(R.drawable.image, shadowOf(((ImageView) details.findViewById(R.id.picadd)).getDrawable()).getCreatedFromResId());

        details.findViewById(R.id.ll_call).performClick();
        assertEquals("tel:555-0111", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.messagebtn).performClick();
        assertEquals("sms:555-0111", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.llEdit).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Edit targets the tapped contact's id, 1, under the contacts content URI.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/1", edit.getDataString());

        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.ll_call).performClick();
        // Once CALL_PHONE is denied, the call button starts nothing.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** Leaves the details screen for another app, as a call does, and comes back to it. */
    private static void comeBack(ContactDetailsActivity details) {
        Instrumentation host = new Instrumentation();
        // Pausing and then resuming runs the same callbacks as returning from a call or the
        // contact editor.
        host.callActivityOnPause(details);
        host.callActivityOnResume(details);
    }

    @Test
    public void detailsAfterASearchEditAndUpdateTheContactTapped() {
        // That contact is stored as a favourite first, so the tapped contact is also starred.
        db.saveFavData("Bob Stone", "555-0111");
        ContactDetailsActivity details = details("bob", 0);

        details.findViewById(R.id.llEdit).performClick();
        // With the query narrowing the list, row 0 is still the contact with id 1, and edit must
        // use that id.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/1", shadowOf(details).getNextStartedActivity().getDataString());
        comeBack(details);
        // After coming back, the contacts tab's list holds both contacts in name order again, not
        // only the search match.
        assertEquals("Ann Lee", MainActivity.contact_list.get(0).getName());
        assertEquals("Bob Stone", MainActivity.contact_list.get(1).getName());
    }

    @Test
    public void favouriteDetailsComeBackWithTheContactsTabNeverLoaded() {
        db.saveFavData("Ann Lee", "555-0100");
        ContactDetailsActivity details = favouriteDetails(0);

        details.findViewById(R.id.ll_call).performClick();
        assertEquals("tel:555-0100", shadowOf(details).getNextStartedActivity().getDataString());
        comeBack(details);
        assertEquals("Ann Lee", Phone.text(details.getWindow().getDecorView(), R.id.nameadd));
        // Resuming must not fill MainActivity's list, while the favourites list keeps the stored
        // contact.
        assertEquals(0, MainActivity.contact_list.size());
        assertEquals("Ann Lee", FavoriteActivity.contact_list.get(0).getName());
    }

    @Test
    public void starStoresTheContactAndUnstarAsksFirst() {
        // Position 0 is the contact with id 2, the first by name.
        ContactDetailsActivity details = details("", 0);

        // Tapping the unstarred icon stores the favourite at once, with no dialog, and switches to
        // the starred icon.
        details.findViewById(R.id.ivUnFev).performClick();
        assertEquals("555-0100", db.getSingleFavData("555-0100"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ivFev).getVisibility());

        details.findViewById(R.id.ivFev).performClick();
        // A negative answer keeps the favourite and the starred icon.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ivFev).getVisibility());
        assertEquals("555-0100", db.getSingleFavData("555-0100"));

        details.findViewById(R.id.ivFev).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ivUnFev).getVisibility());
        // A positive answer deletes it by number and shows the unstarred icon again.
        assertNull(db.getSingleFavData("555-0100"));

        // llFav stores the favourite again after it was removed.
        details.findViewById(R.id.llFav).performClick();
        assertEquals("555-0100", db.getSingleFavData("555-0100"));
    }

    @Test
    public void favouritesListTheStoredContactsLatestFirst() {
        db.saveFavData("Ann Lee", "555-0100");
        db.saveFavData("Gone", "555-0999");
        db.saveFavData("Bob Stone", "555-0111");

        main.findViewById(R.id.llFavorite).performClick();
        FavoriteActivity favourites = Phone.next(main, FavoriteActivity.class);

        RecyclerView list = favourites.findViewById(R.id.rvContact);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob Stone", Phone.text(Phone.row(list, 0), R.id.tvName));
        assertEquals("Ann Lee", Phone.text(Phone.row(list, 1), R.id.tvName));
        assertNull(db.getSingleFavData("555-0999"));

        // The row's contact icon dials that row's number directly.
        Phone.row(list, 1).findViewById(R.id.ivContact).performClick();
        assertEquals("tel:555-0100", shadowOf(favourites).getNextStartedActivity().getDataString());

        Phone.row(list, 1).performClick();
        ContactDetailsActivity details = Phone.next(favourites, ContactDetailsActivity.class);
        // Details opened from favourites hide Edit.
        assertEquals(View.GONE, details.findViewById(R.id.llEdit).getVisibility());
        details.findViewById(R.id.ivFev).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Unstarring from this screen takes the contact out of FavoriteActivity's list, leaving
        // the other favourite.
        assertEquals(1, FavoriteActivity.contact_list.size());
        assertEquals("Bob Stone", FavoriteActivity.contact_list.get(0).getName());
    }

    @Test
    public void unstarStarAndUnstarAgainFromFavouritesTakesThatContactOut() {
        db.saveFavData("Ann Lee", "555-0100");
        db.saveFavData("Bob Stone", "555-0111");
        // Favourites are latest first, so position 0 is the contact saved second.
        ContactDetailsActivity details = favouriteDetails(0);

        details.findViewById(R.id.ivFev).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        details.findViewById(R.id.ivUnFev).performClick();
        details.findViewById(R.id.ivFev).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        // Unstar, star, unstar leaves that contact out, and only the one saved first remains.
        assertEquals(1, FavoriteActivity.contact_list.size());
        assertEquals("Ann Lee", FavoriteActivity.contact_list.get(0).getName());
    }

    @Test
    public void favouritesWithNoneShowTheEmptyText() {
        main.findViewById(R.id.llFavorite).performClick();
        FavoriteActivity favourites = Phone.next(main, FavoriteActivity.class);

        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.rvContact).getVisibility());
    }

    @Test
    public void databaseFindsUpdatesAndDeletesByNumber() {
        db.saveFavData("Ann", "1");
        db.saveFavData("Ann again", "1");
        db.saveFavData("Bob", "2");
        assertEquals(3, db.GetRowCountofTable());
        assertNull(db.getSingleFavData("3"));

        // The arguments are the new name, the new number and the old number. Both rows with "1"
        // change, so no row keeps that number.
        db.updateDetails("Ann Lee", "4", "1");
        assertNull(db.getSingleFavData("1"));
        Cursor rows = db.getFavData();
        rows.moveToFirst();
        // Column 0 holds the name and column 1 the number, and the first row is the first one
        // saved.
        assertEquals("Ann Lee", rows.getString(0));
        assertEquals("4", rows.getString(1));
        rows.close();

        db.deleteSingleFavData("4");
        // Deleting "4" removes both updated rows, so 3 - 2 leaves 1 row.
        assertEquals(1, db.GetRowCountofTable());
        assertNotNull(db.getSingleFavData("2"));

        db.deleteFavData();
        assertEquals(0, db.GetRowCountofTable());
    }
}
