package com.syravan.feeder.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The phone's storage between runs of the launcher: what the app keeps on the phone (its
 * preferences, databases and files, and what it writes to the shared storage) and the permissions the person allowed it are saved to target/phone at the end of a run and put back at
 * the start of the next, before the app's process starts again.
 */
final class Phone {
	private static final File DISK = new File("target/phone");
	private static final String[] PARTS = {"databases", "files", "shared_prefs"};

	private Phone() {
	}

	/** Puts the saved storage back, then starts the app's process over it (Application.onCreate). */
	static void restore(Application app) throws Exception {
		if (!DISK.isDirectory()) {
			return;
		}
		File data = app.getDataDir();
		copy(new File(DISK, "databases"), new File(data, "databases"));
		copy(new File(DISK, "files"), new File(data, "files"));
		copy(new File(DISK, "sdcard"), Environment.getExternalStorageDirectory());
		File[] prefs = new File(DISK, "shared_prefs").listFiles();
		for (File file : prefs == null ? new File[0] : prefs) {
			// preferences go back through the phone's own store, which caches what it has read
			SharedPreferences.Editor editor = app.getSharedPreferences(file.getName().replace(".xml", ""), 0).edit();
			NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement().getChildNodes();
			for (int i = 0; i < entries.getLength(); i++) {
				if (!(entries.item(i) instanceof Element)) {
					continue;
				}
				Element e = (Element) entries.item(i);
				String key = e.getAttribute("name");
				String value = e.getAttribute("value");
				switch (e.getTagName()) {
					case "string": editor.putString(key, e.getTextContent()); break;
					case "int": editor.putInt(key, Integer.parseInt(value)); break;
					case "long": editor.putLong(key, Long.parseLong(value)); break;
					case "float": editor.putFloat(key, Float.parseFloat(value)); break;
					case "boolean": editor.putBoolean(key, Boolean.parseBoolean(value)); break;
					case "set":
						Set<String> set = new HashSet<>();
						NodeList items = e.getElementsByTagName("string");
						for (int j = 0; j < items.getLength(); j++) {
							set.add(items.item(j).getTextContent());
						}
						editor.putStringSet(key, set);
						break;
					default: break;
				}
			}
			editor.commit();
		}
		File granted = new File(DISK, "permissions");
		if (granted.isFile()) {
			shadowOf(app).grantPermissions(Files.readAllLines(granted.toPath()).toArray(new String[0]));
		}
		app.onCreate();
	}

	static void save(Application app) throws Exception {
		List<String> granted = new ArrayList<>();
		for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions) {
			if (app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			}
		}
		DISK.mkdirs();
		Files.write(new File(DISK, "permissions").toPath(), granted);
		for (String part : PARTS) {
			File target = new File(DISK, part);
			delete(target);
			copy(new File(app.getDataDir(), part), target);
		}
		delete(new File(DISK, "sdcard"));
		copy(Environment.getExternalStorageDirectory(), new File(DISK, "sdcard"));
	}

	private static void copy(File from, File to) throws IOException {
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		to.mkdirs();
		for (File file : files) {
			if (file.isDirectory()) {
				copy(file, new File(to, file.getName()));
			} else {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (File f : files == null ? new File[0] : files) {
			delete(f);
		}
		file.delete();
	}
}
