package com.zendatra.jincaopda;

import com.zendatra.jincaopda.ui.MedicineStateListActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LoginJobTest extends AppTestBase {

    @Test
    public void logsInToTheHomeScreen() {
        MedicineStateListActivity home = login("admin");
        waitFor(() -> texts(home).contains("王建国"));
        System.out.println(texts(home));
    }
}
