/*
 * Drives the label-printer flow through Robolectric's Bluetooth shadows. Depending on the location
 * permission, the adapter state and the address kept under print_address, a tap on the home
 * screen's connect view asks for permission, asks to enable Bluetooth, connects straight to the
 * saved address, or starts discovery. When discovery finishes, a popup lists the printers that
 * were found. Tests feed discovery through found, then press print buttons on list rows and
 * process screens through print, which confirms the count dialog and decodes what the app wrote to
 * the shared RFCOMM socket. The connection lives in MedicineStateListActivity's static mPort and
 * isOpenPort, so it carries across screens and is torn down after every test.
 */
package com.zendatra.jincaopda;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendatra.jincaopda.ui.DecoctionActivity;
import com.zendatra.jincaopda.ui.DecotionSecActivity;
import com.zendatra.jincaopda.ui.GrabMedicineActivity;
import com.zendatra.jincaopda.ui.GrabMedicineSecActivity;
import com.zendatra.jincaopda.ui.MedicineStateListActivity;
import com.zendatra.jincaopda.ui.SettingActivity;
import com.zendatra.jincaopda.ui.honey.BolusActivity;
import com.zendatra.jincaopda.ui.honey.BolusProcessActivity;
import com.zendatra.jincaopda.ui.honey.CondenseBolusActivity;
import com.zendatra.jincaopda.ui.honey.CondenseBolusProcessActivity;
import com.zendatra.jincaopda.ui.honey.HoneyActivity;
import com.zendatra.jincaopda.ui.plaster.PlasterActivity;
import com.zendatra.jincaopda.utils.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test logs in as a worker through AppTestBase's login and starts from the home screen it
 * returns.
 */
public class PrinterJobsTest extends AppTestBase {

    /**
     * Address given to the discovered printer and saved by connectSavedPrinter; print reads the
     * output of the socket obtained for this address.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    /**
     * mPort and isOpenPort are static, so without this reset a port opened by one test would make
     * the next test's printer look connected already; the port is closed before its reference is
     * dropped.
     */
    @After
    public void forgetPrinter() {
        if (MedicineStateListActivity.mPort != null) {
            MedicineStateListActivity.mPort.closePort();
        }
        MedicineStateListActivity.mPort = null;
        MedicineStateListActivity.isOpenPort = false;
    }

    /**
     * First-time path: the first tap only requests coarse location, the permission result leads to
     * an enable-Bluetooth request while the adapter is off, and only a tap with Bluetooth on shows
     * the toast and starts discovery.
     */
    @Test
    public void connectsTheLabelPrinterFoundByDiscovery() {
        MedicineStateListActivity home = login("worker");
        View connect = home.findViewById(R.id.tv_connect_print);
        connect.performClick();
        assertEquals(ACCESS_COARSE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        connect.performClick();
        assertEquals("蓝牙已经打开", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.isDiscovering());
        // Four found broadcasts: the phone-class device is left out of the popup and the repeated
        // printer appears once, so the list ends with two printers in the order first found.
        found(home, PRINTER, "GP-3120TU", BluetoothClass.Device.Major.IMAGING);
        found(home, "00:11:22:33:44:66", "HUAWEI P20", BluetoothClass.Device.Major.PHONE);
        found(home, PRINTER, "GP-3120TU", BluetoothClass.Device.Major.IMAGING);
        found(home, "00:11:22:33:44:77", "GP-2120TU", BluetoothClass.Device.Major.IMAGING);
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_bluetooth);
        assertEquals("GP-3120TU\n" + PRINTER + "\nGP-2120TU\n00:11:22:33:44:77\n", texts(list));
        // Picking row 0 connects that printer, closes the popup, saves its address and marks the
        // shared port open.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForToast("打印机已连接");
        assertFalse(popup.isShowing());
        assertEquals(PRINTER, SPUtil.get(home, "print_address", ""));
        assertTrue(MedicineStateListActivity.isOpenPort);
    }

    /**
     * The saved address is tried first and fails, so the user searches again; the printer picked
     * from that search must become both the saved address and the port's target.
     */
    @Test
    public void aPrinterPickedFromDiscoveryReplacesTheSavedOneThatCannotBeReached() throws IOException {
        MedicineStateListActivity home = login("worker");
        // another app's search finds a printer before this screen searched
        found(home, PRINTER, "GP-3120TU", BluetoothClass.Device.Major.IMAGING);
        shadowOf(Looper.getMainLooper()).idle();

        String saved = "00:11:22:33:44:77";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        socket(saved).close(); // the saved printer is switched off: its socket won't connect
        SPUtil.put(home, "print_address", saved);
        shadowOf(home.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        shadowOf(adapter).setEnabled(true);
        View connect = home.findViewById(R.id.tv_connect_print);
        connect.performClick();
        // The saved address is tried directly on this tap and its connect fails, so the port stays
        // closed.
        assertFalse(MedicineStateListActivity.isOpenPort);
        // Robolectric hands every device the same socket, closed now: the next device gets a new one
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        home.findViewById(R.id.iv_set).performClick();
        // Opens settings from iv_set and taps btn_clean there before the next search.
        start(SettingActivity.class, waitForStarted(home)).get().findViewById(R.id.btn_clean).performClick();

        // The found broadcast before any search and this one name the same printer, yet the list
        // must end with one row.
        connect.performClick();
        found(home, PRINTER, "GP-3120TU", BluetoothClass.Device.Major.IMAGING);
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A second finished broadcast shows a fresh popup, and the earlier popup must be dismissed
        // rather than left showing under it.
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(first.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lv_bluetooth);
        assertEquals("GP-3120TU\n" + PRINTER + "\n", texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForToast("打印机已连接");
        assertEquals(PRINTER, SPUtil.get(home, "print_address", ""));
        // The port object itself, read by reflection, must point at the new printer and not at the
        // unreachable saved one.
        assertEquals(PRINTER, ReflectionHelpers.getField(MedicineStateListActivity.mPort, "macAddress"));
    }

    /**
     * Asks the shadow adapter for an RFCOMM socket to this address; since the shadow hands out one
     * socket, this reaches the one the app uses, to close it ahead of a connect or to read its
     * output sink.
     */
    private static BluetoothSocket socket(String address) throws IOException {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /**
     * Covers three outcomes of the connect tap: discovery that finds no printer, a saved address
     * connecting without a search, and a device with no Bluetooth.
     */
    @Test
    public void connectByTheSavedAddressOrTellWhyNot() {
        MedicineStateListActivity home = login("worker");
        shadowOf(home.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        home.findViewById(R.id.tv_connect_print).performClick();
        found(home, "00:11:22:33:44:66", "HUAWEI P20", BluetoothClass.Device.Major.PHONE);
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Only a phone-class device was found, so the search ends with a toast and no popup is
        // created at all.
        waitForToast("搜索不到蓝牙设备");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        connectSavedPrinter(home);
        // After a direct connect the search indicator stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tv_searcher).getVisibility());

        // The shadow now reports no Bluetooth support, and a fresh home screen built from the same
        // intent must refuse the tap with a toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MedicineStateListActivity noBluetooth = start(MedicineStateListActivity.class, home.getIntent()).get();
        noBluetooth.findViewById(R.id.tv_connect_print).performClick();
        waitForToast("蓝牙不支持");
    }

    /**
     * Each label is printed from a list row and again from the matching process screen, and both
     * must carry the same parts; the dialog's offered count is 6, 30 or 20 depending on the
     * prescription.
     */
    @Test
    public void printsLabelsFromTheListsAndTheProcessScreens() throws IOException {
        MedicineStateListActivity home = login("worker");
        connectSavedPrinter(home);
        // assertLabel splits this into four labelled fields and the command PRINT 1,6, since the
        // comma before 6 is followed by a digit.
        String cf0601 = "患者：马小红,医生：张仲文,处方号：CF0601,处理方式：汤剂,PRINT 1,6";
        GrabMedicineSecActivity boil = open(home, home.findViewById(R.id.iv_fry), GrabMedicineSecActivity.class);
        assertLabel(cf0601, print(listItem(boil, "CF0601").findViewById(R.id.btn_print), "6", null));
        DecotionSecActivity decotion = open(boil, listItem(boil, "CF0601").findViewById(R.id.btn_play), DecotionSecActivity.class);
        assertLabel(cf0601, print(decotion.findViewById(R.id.b_print), "6", null));

        PlasterActivity plaster = open(home, home.findViewById(R.id.iv_plaster), PlasterActivity.class);
        assertLabel("患者：韩冬梅,医生：杨柳,处方号：CF0701,处理方式：膏方,PRINT 1,30",
                print(listItem(plaster, "CF0701").findViewById(R.id.btn_print), "30", null));

        HoneyActivity honey = open(home, home.findViewById(R.id.iv_honey), HoneyActivity.class);
        String cf2301 = "患者：蒋雨,医生：钱芳,处方号：CF2301,处理方式：浓缩水丸,PRINT 1,20";
        CondenseBolusActivity condense = open(honey, honey.findViewById(R.id.iv_ebolus), CondenseBolusActivity.class);
        assertLabel(cf2301, print(listItem(condense, "CF2301").findViewById(R.id.btn_print), "20", null));
        CondenseBolusProcessActivity condenseProcess = open(condense, listItem(condense, "CF2301").findViewById(R.id.btn_play),
                CondenseBolusProcessActivity.class);
        assertLabel(cf2301, print(condenseProcess.findViewById(R.id.b_print), "20", null));
        BolusActivity bolus = open(honey, honey.findViewById(R.id.iv_wbolus), BolusActivity.class);
        String cf2101 = "患者：许静,医生：钱芳,处方号：CF2101,处理方式：水丸,PRINT 1,20";
        assertLabel(cf2101, print(listItem(bolus, "CF2101").findViewById(R.id.btn_print), "20", null));
        BolusProcessActivity bolusProcess = open(bolus, listItem(bolus, "CF2101").findViewById(R.id.btn_play), BolusProcessActivity.class);
        assertLabel(cf2101, print(bolusProcess.findViewById(R.id.b_print), "20", null));

        // This screen is opened with role boil in its intent rather than from a home tile.
        GrabMedicineActivity orders = start(GrabMedicineActivity.class,
                new Intent(home, GrabMedicineActivity.class).putExtra("role", "boil")).get();
        String cf0607 = "患者：梁淑芬,医生：刘洋,处方号：CF0607,处理方式：汤剂,PRINT 1,";
        assertLabel(cf0607 + "6", print(listItem(orders, "CF0607").findViewById(R.id.btn_print), "6", null));
        DecoctionActivity decoction = open(orders, listItem(orders, "CF0607").findViewById(R.id.ll_item), DecoctionActivity.class);
        // The offered 6 is replaced by a typed 2, and the command part follows the typed count,
        // ending in PRINT 1,2.
        assertLabel(cf0607 + "2", print(decoction.findViewById(R.id.b_print), "6", "2"));
    }

    /**
     * Without a printer, the list button and the process button give different toasts; after
     * connecting, an empty count writes nothing to the printer.
     */
    @Test
    public void printingNeedsAPrinterAndACount() throws IOException {
        MedicineStateListActivity home = login("worker");
        GrabMedicineSecActivity boil = open(home, home.findViewById(R.id.iv_fry), GrabMedicineSecActivity.class);
        listItem(boil, "CF0601").findViewById(R.id.btn_print).performClick();
        waitForToast("打印机未连接");
        DecotionSecActivity decotion = open(boil, listItem(boil, "CF0601").findViewById(R.id.btn_play), DecotionSecActivity.class);
        decotion.findViewById(R.id.b_print).performClick();
        waitForToast("蓝牙连接失败 请重新连接打印机");

        connectSavedPrinter(home);
        assertEquals("", print(decotion.findViewById(R.id.b_print), "6", ""));
        assertEquals("请输入打印张数", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fakes one discovery result: the shadow device gets a name and a BluetoothClass, and the
     * ACTION_FOUND broadcast carries it to the activity's receiver, so two calls with one address
     * look like a repeat of one device.
     */
    private static void found(Activity home, String address, String name, int deviceClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        // Rewinds the parcel so BluetoothClass's creator reads back the single int just written as
        // the device class.
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        home.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Connects the printer whose address an earlier run saved (location permission held, Bluetooth on). */
    private static void connectSavedPrinter(MedicineStateListActivity home) {
        // With the address saved before the tap, the click connects to it without discovery; the
        // toast marks the connection as done.
        SPUtil.put(home, "print_address", PRINTER);
        shadowOf(home.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        home.findViewById(R.id.tv_connect_print).performClick();
        waitForToast("打印机已连接");
    }

    private static <A extends Activity> A open(Activity from, View click, Class<A> type) {
        // Performs the click, waits for `from` to start a screen, then starts an instance of type
        // from that and returns it.
        click.performClick();
        return start(type, waitForStarted(from)).get();
    }

    /** Clicks 打印, checks the count the dialog offers, confirms it (or the count typed) and returns what reached the printer. */
    private static String print(View button, String offered, String typed) throws IOException {
        button.performClick();
        // The count dialog is the latest dialog, and it must be showing, or the button did not
        // open it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText num = dialog.findViewById(R.id.et_num);
        assertEquals(offered, num.getText().toString());
        if (typed != null) {
            num.setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the write that follows confirming is done before the
        // sink is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands out one RFCOMM socket; what the app writes to it comes out of its sink
        InputStream sink = shadowOf(socket(PRINTER)).getOutputStreamSink();
        // Reads every byte waiting in the sink, so output from an earlier print is consumed here
        // and does not leak into the next label.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        // The label bytes are decoded as GB18030 so the Chinese text can be compared as Java
        // strings.
        return new String(bytes, Charset.forName("GB18030"));
    }

    /** The label holds each comma-separated part as one text line or command. */
    private static void assertLabel(String parts, String label) {
        // Splits only at commas not followed by a digit, so PRINT 1,6 stays one part; each part
        // must appear either inside double quotes or as a line between a newline and a carriage
        // return.
        for (String part : parts.split(",(?!\\d)")) {
            assertTrue(part + " not in " + label, label.contains("\"" + part + "\"") || label.contains("\n" + part + "\r"));
        }
    }
}
