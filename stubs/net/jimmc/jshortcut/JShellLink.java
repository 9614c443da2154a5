/*
 * Stands in for net.jimmc.jshortcut.JShellLink (JShortcut), a Windows-only library that no package
 * registry serves. Only what the client calls. On this machine a shortcut is written as a desktop
 * entry file (the freedesktop launcher format) named like the Windows shortcut, "<name>.lnk", and
 * the special folders are the user's own: Desktop, the applications menu and a program folder.
 */
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JShellLink {
	String name, folder, path, iconLocation, arguments;
	int iconIndex;

	public static void init() {
	}

	/**
	 * The folder behind a special folder name: "Desktop", "Programs" (the menu) or "Program_Files".
	 */
	public static String getDirectory(String name) {
		String home = System.getProperty("user.home");
		if (name.equals("Desktop"))
			return new File(home, "Desktop").getPath();
		if (name.equals("Programs"))
			return new File(home, ".local/share/applications").getPath();
		if (name.equals("Program_Files"))
			return new File(home, ".local/lib").getPath();
		return home;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The caller gives a Windows path; its separators are turned back into this machine's. */
	public void setFolder(String folder) {
		this.folder = folder.replace('\\', '/');
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setIconLocation(String iconLocation) {
		this.iconLocation = iconLocation;
	}

	/** A desktop entry has one icon per file, so the index is kept but not written. */
	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public void save() {
		File dir = new File(folder);
		dir.mkdirs();
		File file = new File(dir, name + ".lnk");
		// This writes a text desktop entry, where the real library writes a binary Windows
		// shortcut.
		try (Writer w = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			w.write("[Desktop Entry]\nType=Application\nName=" + name + "\nExec=java -jar \"" + path + "\""
					+ (arguments != null ? " " + arguments : "") + "\nIcon=" + iconLocation + "\n");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		file.setExecutable(true);
	}
}
