package com.zalvovik.hiperwebroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.zalvovik.hiperwebroutes.barcode.BarcodeCaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest extends AppTestSupport {

    /** Logs in, opens the main screen with the truck kept and its PRE done, and taps a drawer item. */
    private RoutingMainActivity open(int item, String title, Class<?> screen) {
        loggedIn("WODRIVER", "work5");
        return drawer(idle(mainScreen("0", "61")), item, title, screen);
    }

    /** Taps a drawer item the user can see; the screen it names fills the container, under its title. */
    private static RoutingMainActivity drawer(RoutingMainActivity main, int item, String title, Class<?> screen) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        idle(main);
        assertEquals(title, String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals(screen, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        return main;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void waitShows(Activity a, String text) {
        waitFor(() -> shows(a.getWindow().getDecorView(), text));
    }

    /**
     * Waits until a snackbar shows the text, then until it has timed out: one shown while another is still up waits
     * behind it, held by Material only weakly, and a GC in that time drops it unseen.
     */
    private static void waitSnackbar(Activity a, String text) {
        waitShows(a, text);
        waitFor(() -> !shows(a.getWindow().getDecorView(), text));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_save);
    }

    /** Waits for the warehouse list and picks the warehouse at that position. */
    private static void warehouse(Activity a, int position) {
        Spinner spinner = a.findViewById(R.id.spinner_whs);
        waitFor(() -> spinner.getAdapter() != null);
        spinner.setSelection(position);
        idle(a);
    }

    /** The server's quantity of the part in the bin. */
    private String qty(String partCode, String bin) {
        try {
            JSONArray stock = server.find("parts", "part_code", partCode).getJSONArray("stock");
            for (int i = 0; i < stock.length(); i++) {
                if (stock.getJSONObject(i).getString("bin_location").equals(bin)) {
                    return stock.getJSONObject(i).optString("qty_onhand");
                }
            }
            return null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cycleCountListsTheCountsAndKeepsATypedQuantityWithTheTypedBin() throws Exception {
        RoutingMainActivity main = open(R.id.nav_cycle_count, "Cycle Count", hwCycleCountFragment.class);
        waitShows(main, "Cycle Count #: CC-302");
        ListView counts = main.findViewById(android.R.id.list);
        counts.performItemClick(counts.getChildAt(0), 0, 0);
        idle(main);
        assertEquals(hwCycleCountPhysicalCount.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        waitShows(main, "Current Qty: 40");
        assertTrue(shows(main.getWindow().getDecorView(), "Warehouse: Main Warehouse; Bin: A-01"));
        RecyclerView parts = main.findViewById(R.id.listView);

        ((EditText) parts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edCountedQty)).setText("38");
        waitSnackbar(main, "Cycle Count Quantity Saved Successfully.");
        assertEquals("801,38*11>A-01", server.last("UpdateWorkOrderDetail").get("parts_list"));
        JSONObject line = server.find("cycle_counts", "batch_no", "CC-301").getJSONArray("lines").getJSONObject(0);
        assertEquals("38", line.getString("counted_qty"));

        // the keyword narrows the list; a bin typed above it goes with the count instead of the row's own
        type(main, R.id.inputSearch, "wheel");
        waitFor(() -> parts.getAdapter().getItemCount() == 1);
        waitShows(main, "Cart wheel 10 in");
        assertFalse(shows(main.getWindow().getDecorView(), "Cart lid 96 gal"));
        type(main, R.id.inputSearchBinLocation, "A-07");
        ((EditText) parts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edCountedQty)).setText("5");
        waitFor(() -> server.last("UpdateWorkOrderDetail").get("parts_list").equals("802,5*11>A-07"));
        assertEquals("CC-301", server.last("UpdateWorkOrderDetail").get("batch_no"));
    }

    @Test
    public void pickingSavesAPickThatShowsUnderItsCodeAndCanBeDeleted() throws Exception {
        RoutingMainActivity main = open(R.id.nav_picking, "Picking", hwPickingFragment.class);
        save(main);
        waitSnackbar(main, "Must enter a shipping code.");

        type(main, R.id.inputSearch, "SH-5001");
        type(main, R.id.inputSearchBin, "A-01");
        type(main, R.id.inputSearchPart, "NOPE");
        waitSnackbar(main, "Part id does not exist");
        type(main, R.id.inputSearchPart, "LID-96");
        waitShows(main, "Cart lid 96 gal");
        type(main, R.id.edCountedQty, "4");
        save(main);
        waitSnackbar(main, "Part Picked Successfully.");
        assertEquals("36", qty("LID-96", "A-01"));
        assertEquals("", ((EditText) main.findViewById(R.id.inputSearchPart)).getText().toString());
        assertEquals("SH-5001", ((EditText) main.findViewById(R.id.inputSearch)).getText().toString());

        // the server's refusal is shown as it says
        type(main, R.id.inputSearchBin, "A-02");
        type(main, R.id.inputSearchPart, "LID-96");
        type(main, R.id.edCountedQty, "1");
        save(main);
        waitSnackbar(main, "Part LID-96 is not in bin A-02.");

        type(main, R.id.inputSearch, "SH-5001");
        waitShows(main, "Cart lid 96 gal ( LID-96 ) | 4");
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.llPickedParts)).getChildAt(0);
        row.getChildAt(0).performClick();
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.llPickedParts)).getChildCount() == 0);
        assertEquals("40", qty("LID-96", "A-01"));
    }

    @Test
    public void putAwayFindsTheReceivingCodeAndStoresItsPartInTheBin() throws Exception {
        RoutingMainActivity main = open(R.id.nav_put_away, "Put Away", hwPutAwayFragment.class);
        Spinner spinner = main.findViewById(R.id.spinner_whs);
        waitFor(() -> spinner.getAdapter() != null);
        type(main, R.id.inputSearch, "RC-0000");
        waitSnackbar(main, "Invalid receiving code.");
        assertEquals("", ((EditText) main.findViewById(R.id.inputSearch)).getText().toString());

        type(main, R.id.inputSearch, "RC-7001");
        waitShows(main, "Cart wheel 10 in");
        assertEquals("Main Warehouse", spinner.getSelectedItem());
        type(main, R.id.inputSearchBin, "A-07");
        type(main, R.id.edCountedQty, "10");
        save(main);
        waitFor(() -> "10".equals(qty("WHL-10", "A-07")));
        waitSnackbar(main, "Part Picked Successfully.");
        assertEquals("14", server.find("receiving_codes", "receiving_code", "RC-7001").getString("qty"));
        assertEquals("", ((EditText) main.findViewById(R.id.inputSearch)).getText().toString());
    }

    @Test
    public void transferMovesStockBetweenBinsAndCatalogSearchShowsItPerWarehouse() throws Exception {
        RoutingMainActivity main = open(R.id.nav_transfer, "Transfer", hwTransferFragment.class);
        type(main, R.id.inputSearchFromBinLocation, "A-01");
        type(main, R.id.inputSearchPart, "LID-96");
        type(main, R.id.inputSearchToBin, "A-07");
        type(main, R.id.edCountedQty, "15");
        waitShows(main, "Cart lid 96 gal");
        save(main);
        waitSnackbar(main, "Must select a warehouse.");
        warehouse(main, 1);
        save(main);
        waitSnackbar(main, "Parts transferred Successfully.");
        StubServer.Request sent = server.last("UpdateInventoryData");
        assertEquals("TRANSFER A-01 A-07 11 15", sent.get("member_request") + " " + sent.get("receiving_code") + " "
                + sent.get("bin_location") + " " + sent.get("warehouse_id") + " " + sent.get("qty"));

        drawer(main, R.id.nav_catalog_search, "Catalog Search", hwCatalogSearchFragment.class);
        type(main, R.id.inputSearch, "LID-96");
        waitShows(main, "Warehouse: Main Warehouse; Bin: A-01");
        RecyclerView rows = main.findViewById(R.id.listView);
        String[] expected = {"Main Warehouse; Bin: A-01 25", "Yard Store; Bin: Y-01 6", "Main Warehouse; Bin: A-07 15"};
        assertEquals(expected.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
            rows.getAdapter().bindViewHolder(holder, i);
            View row = holder.itemView;
            assertEquals("Warehouse: " + expected[i], ((TextView) row.findViewById(R.id.txtWarehouseName)).getText()
                    + " " + ((TextView) row.findViewById(R.id.edCountedQty)).getText());
        }
        assertTrue(shows(main.getWindow().getDecorView(), "Unit Cost: $18.50 / EA"));

        // a part that is not there replaces the rows
        type(main, R.id.inputSearch, "NOPE");
        waitShows(main, "part not found.");
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void releaseClearsItsSignatureAndSavesThePick() throws Exception {
        RoutingMainActivity main = open(R.id.nav_release, "Release", hwReleaseFragment.class);
        SignaturePad pad = main.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 5 + i * 10, 5 + i * 3, 0));
        }
        assertFalse(pad.isEmpty());
        main.findViewById(R.id.btnClear).performClick();
        assertTrue(pad.isEmpty());

        warehouse(main, 2);
        type(main, R.id.inputSearch, "SH-5002");
        save(main);
        waitSnackbar(main, "Must enter a bin location.");
        type(main, R.id.inputSearchBin, "Y-01");
        type(main, R.id.inputSearchPart, "LID-96");
        type(main, R.id.edCountedQty, "1");
        save(main);
        waitSnackbar(main, "Part Picked Successfully.");
        StubServer.Request sent = server.last("UpdateInventoryData");
        assertEquals("PICKING SH-5002 12", sent.get("member_request") + " " + sent.get("batch_no") + " " + sent.get("warehouse_id"));
        assertEquals("5", qty("LID-96", "Y-01"));
    }

    /** Taps the screen's scan button; the camera app takes a picture of the code (null: of nothing) and the scanner answers. */
    private static void scan(RoutingMainActivity main, String text) throws Exception {
        main.findViewById(R.id.icnBarcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan.intent).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        BitMatrix code = new Code128Writer().encode(text == null ? "-" : text, BarcodeFormat.CODE_128, 300, 80);
        Bitmap picture = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                picture.setPixel(x, y, code.get(x, y) && text != null ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(scanner.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "barcode.jpg").toPath(), png.toByteArray());
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);

        assertTrue(scanner.isFinishing());
        assertEquals(text, shadowOf(scanner).getResultIntent() == null ? null : shadowOf(scanner).getResultIntent().getStringExtra("BarcodeText"));
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedCodeFillsTheFieldBesideTheScanButtonAndTheScreenAnswersIt() throws Exception {
        RoutingMainActivity main = open(R.id.nav_catalog_search, "Catalog Search", hwCatalogSearchFragment.class);
        scan(main, "LID-96");
        assertEquals("LID-96", ((EditText) main.findViewById(R.id.inputSearch)).getText().toString());
        waitShows(main, "Warehouse: Yard Store; Bin: Y-01");
        // a picture with no code in it changes nothing
        scan(main, null);
        assertEquals("LID-96", ((EditText) main.findViewById(R.id.inputSearch)).getText().toString());

        drawer(main, R.id.nav_picking, "Picking", hwPickingFragment.class);
        scan(main, "SH-5002");
        waitShows(main, "Container hinge 8 yd ( HNG-8 ) | 2");
    }
}
