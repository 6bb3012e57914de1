package com.rentavel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rentavel.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import schoolserver.SchoolServer;

/**
 * The start (not a test): does the host's part. Starts the school server replacement, starts the
 * launcher Activity as Android would, saves a screenshot under target/ and prints the screen's texts.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		SchoolServer.start();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		File png = Screens.save(activity, "screen");
		System.out.println("screenshot: " + png.getAbsolutePath());
		for (String text : Screens.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		SchoolServer.stop();
	}
}
