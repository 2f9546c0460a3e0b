package com.daltedex.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example host under Robolectric, the Android host: mvn test -Dtest=ExampleMain
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void run() {
        DialerHost.start(RuntimeEnvironment.getApplication());
        System.out.print(DialerHost.describe());
    }
}
