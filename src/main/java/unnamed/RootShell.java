/*
 * Runs shell commands as root through one long-lived su process, ending each batch with an echo of
 * a marker and the exit status so output can be read up to that marker. execWithResult is the core
 * path: sendCommands starts the process on first use, readUntilEof collects output and status, and
 * any failure closes the shell so the next call starts a new one. isRoot caches whether that shell
 * runs as uid 0. copyFile uses mount data from /proc/mounts to remount read-write, follows
 * symlinks, copies with dd, then restores the mode and read-only mounts. readFile uses the shared
 * shell for UTF-8 and a one-off su process otherwise.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Runs commands in a shared root shell and reads or copies files through it. The system property
 * "rootshell.su" names the su program; by default it is "su" on the PATH.
 */
public class RootShell {

	/**
	 * Single instance whose su process is reused by every command batch sent through it.
	 */
	public static RootShell INSTANCE = new RootShell();

	/**
	 * Null until the first batch; closeShell sets it back to null so the next batch starts a new
	 * process and new streams.
	 */
	private Process process;
	private BufferedWriter writer;
	private BufferedReader reader;
	/**
	 * Cached answer of isRoot; null means the check has not run yet.
	 */
	private Boolean canSu;

	private RootShell() {
	}

	/**
	 * Each command goes on its own line, followed by an echo of the marker and $?, so the status
	 * of the last command appears after the marker. The flush is needed, or the commands could
	 * stay buffered while the reader blocks waiting for the marker.
	 */
	private void sendCommands(String... commands) throws IOException {
		boolean init = process == null;
		if (init) {
			// stderr is merged into stdout, so error text ends up in the output read before the
			// marker.
			process = new ProcessBuilder(System.getProperty("rootshell.su", "su")).redirectErrorStream(true).start();

			writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), "UTF-8"));
			reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		}

		for (String command : commands) {
			writer.write(command + '\n');
		}

		// add a sequence for detecting complete
		writer.write("echo -=EoF=- $?\n");

		writer.flush();
	}

	/**
	 * Runs id and sets canSu if any space-separated token contains uid=0, as in uid=0(root). If
	 * the shell failed, the output is empty and the answer is false. A false answer closes the
	 * shell. Either answer is cached, so only the first call runs id.
	 */
	public synchronized boolean isRoot() {
		if (canSu == null) {
			String result = execWithResult("id").output;
			Set<String> ids = new HashSet<String>(Arrays.asList(result.split(" ")));
			canSu = false;
			for (String id : ids) {
				if (id.toLowerCase(Locale.ENGLISH).contains("uid=0")) {
					canSu = true;
					break;
				}
			}

			if (!canSu)
				closeShell();

			if (AppLog.debugMode)
				AppLog.logInfo("invoke canSU check with result: " + canSu);
		}

		return canSu;
	}

	public boolean execSucceeded(final String... commands) {
		CommandResult result = execWithResult(commands);
		return result.isSuccess();
	}

	/**
	 * Synchronized so that one batch's commands and output cannot interleave with another's on the
	 * shared streams. On any exception the exit code stays -1, which isSuccess treats as failure,
	 * and the output holds whatever was read before the error.
	 */
	public synchronized CommandResult execWithResult(final String... commands) {
		final StringBuilder stringBuilder = new StringBuilder();

		int returnVal = -1;
		try {
			sendCommands(commands);

			returnVal = readUntilEof(reader, stringBuilder);
		} catch (Exception e) {
			Log.e("com.draravel.edit", "runWaitForWithResult " + e.toString());
			// Drops the broken su process so that the next batch starts a fresh one.
			closeShell();
		}

		final CommandResult returnValue = new CommandResult(returnVal, stringBuilder.toString());

		return returnValue;
	}

	/**
	 * Reads lines until one contains the marker and returns the number after it. A newline is
	 * added before every line except the first, including the marker line, so output "a" then
	 * "-=EoF=- 0" gives "a\n". Text before the marker on the same line, from output without a
	 * trailing newline, is kept. Returns -1 if the stream ends first or the status is not an
	 * integer.
	 */
	private static int readUntilEof(BufferedReader reader, StringBuilder builder) throws IOException {
		String line;
		String EOF = "-=EoF=-";
		int index = 0;
		int rsp = -1;
		boolean isFirstLine = true;
		while ((line = reader.readLine()) != null) {
			if (isFirstLine) {
				isFirstLine = false;
			} else {
				builder.append("\n");
			}

			index = line.indexOf(EOF);

			if (index >= 0) {
				// get all before the EOF
				if (index > 0) {
					builder.append(line.substring(0, index));
				}

				// get all after the EOF
				line = line.substring(index);
				try {
					// For the line "-=EoF=- 1" this parses 1 as the status.
					rsp = Integer.parseInt(line.substring(EOF.length()).trim());
				} catch (NumberFormatException e) {
				}
				break;
			} else {
				builder.append(line);
			}
		}

		return rsp;
	}

	/**
	 * close the shell so we can get rid of the process too
	 */

	public void closeShell() {
		// Called by isRoot and execWithResult to drop the shared process; it kills the process as
		// well as closing the streams, so a stuck command does not survive.
		TextFileIo.closeAll(writer);
		TextFileIo.closeAll(reader);

		if (process != null) {
			try {
				process.destroy();
			} catch (Throwable e) {
			}
			process = null;
		}
	}

	/**
	 * UTF-8 files are read through the shared shell with cat. Any other charset needs a one-off su
	 * process whose reader decodes in that charset, because the shared reader always decodes
	 * UTF-8. Through readUntilEof, a file "x\ny\n" comes back as "x\ny\n" and "x\ny" as "x\ny",
	 * since the marker then shares the last line. Returns null after logging and reporting any
	 * failure.
	 */
	public static String readFile(String path, String charset) {
		if (AppLog.debugMode) {
			AppLog.logInfo("Reading file by shell: " + path);
		}

		if ("UTF-8".equals(charset)) {
			RootShell.CommandResult result = RootShell.INSTANCE.execWithResult("cat " + quote(path));
			if (result.isSuccess()) {
				return result.output;
			} else {
				String message = "Error when read file by shell " + path + ": " + result.output;
				Log.e("com.draravel.edit", message);
				AppLog.reportException(new IllegalStateException(message));
				return null;
			}
		}

		Process process = null;
		BufferedWriter writer = null;
		BufferedReader reader = null;

		try {
			process = new ProcessBuilder(System.getProperty("rootshell.su", "su")).redirectErrorStream(true).start();

			writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), "UTF-8"));
			reader = new BufferedReader(new InputStreamReader(process.getInputStream(), charset));

			// The command is written in UTF-8, while the output is decoded in the requested
			// charset.
			writer.write("cat " + quote(path) + "\n");
			writer.write("echo -=EoF=- $?\n");
			writer.flush();

			StringBuilder builder = new StringBuilder();
			int errorCode = readUntilEof(reader, builder);
			// Any nonzero status from cat, or -1, counts as failure.
			if (errorCode != 0) {
				String message = "Error when read file by shell " + path + ": " + builder.toString();
				Log.e("com.draravel.edit", message);
				AppLog.reportException(new IllegalStateException(message));
				return null;
			} else {
				return builder.toString();
			}
		} catch (Throwable e) {
			String message = "Error when read file by shell " + path + ": ";
			Log.e("com.draravel.edit", message, e);
			AppLog.reportException(new IllegalStateException(message, e));
			return null;
		} finally {
			TextFileIo.closeAll(writer);
			TextFileIo.closeAll(reader);

			// The one-off process is destroyed on every path, success or failure.
			if (process != null) {
				try {
					process.destroy();
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Makes / and /system read-write, plus the mount holding the target, then copies with dd. It
	 * remounts read-only only those mounts that /proc/mounts listed as read-only. Returns true
	 * only if dd succeeded.
	 */
	public boolean copyFile(String source, String target) {
		if (AppLog.debugMode) {
			AppLog.logInfo("Copying file by shell: " + target);
		}

		boolean result = false;

		final MountEntry rootEntry = getMountPoints().get("/");
		final MountEntry systemEntry = getMountPoints().get("/system");

		if (rootEntry != null) {
			remount(rootEntry, "rw");
		}
		if (systemEntry != null) {
			remount(systemEntry, "rw");
		}

		// / and /system were already remounted above, so only a different destination mount needs
		// its own remount.
		final MountEntry destinationEntry = findMountPoint(target);
		if (destinationEntry != null) {
			if (!("/".equals(destinationEntry.mountPath) || "/system".equals(destinationEntry.mountPath))) {
				remount(destinationEntry, "rw");
			}
		}

		String chmodArg = null;
		String currentTarget = target;

		boolean process = false;
		// At most ten rounds, so a symlink cycle cannot loop forever; after ten symlink hops no
		// copy happens. Each round lists currentTarget and either follows a symlink, records a
		// regular file's mode, or stops.
		for (int i = 0; i < 10; ++i) {
			final CommandResult lsResult = execWithResult("ls -l -a " + quote(currentTarget));

			// If ls fails, for example because the target doesn't exist, the copy still runs and
			// the new file keeps the mode the shell gives it.
			if (!lsResult.isSuccess()) {
				process = true;
				break;
			}

			final String[] lsLines = lsResult.output.split("\n");

			// readUntilEof leaves a trailing newline, which split drops, so a single-entry listing
			// gives one element; a directory listing with several lines ends the loop without
			// copying.
			if (lsLines.length == 1) {
				final String ls = lsLines[0];

				if (ls.contains("->")) {
					final String[] symlink = ls.split("->");
					// A relative link target is joined to the directory of the current path, e.g.
					// /system/etc/hosts -> ../h gives /system/etc/../h.
					final String dstPath = symlink[1].trim();
					if (dstPath.startsWith("/")) {
						currentTarget = dstPath;
					} else {
						final String parentDirPath = new File(currentTarget).getParent();
						currentTarget = parentDirPath + "/" + dstPath;
					}
					continue;
				} else {
					// The first space-delimited field is the mode; only a ten-character
					// regular-file mode such as -rw-r--r-- is accepted, and its last nine
					// characters become chmodArg.
					final int pos = ls.indexOf(" ");
					String chmod = ls.substring(0, pos);
					chmod = chmod.trim();
					if (chmod.length() == 10 && chmod.startsWith("-")) {
						chmodArg = chmod.substring(1);
						process = true;
						break;
					}
				}
			}
			// neither a symlink nor a regular file
			break;
		}

		// When no regular file or missing target was found, nothing is copied and the result stays
		// false.
		if (process) {
			final CommandResult dd = execWithResult("dd if=" + quote(source) + " of=" + quote(currentTarget) + " bs=4096");
			result = dd.isSuccess();

			if (result) {
				// The mode is reapplied only after a successful copy, and only when the target
				// already existed; the chmod result is not checked.
				if (chmodArg != null)
					execSucceeded(chmodCommand(chmodArg, currentTarget));
			} else {
				String message;
				if (destinationEntry != null) {
					final String path = destinationEntry.mountPath;
					final String status = destinationEntry.writable ? "rw" : "ro";
					message = java.text.MessageFormat.format("Error when copy file by shell {0} under mount point {1} {2}: {3}",
							target, path, status, dd.output);
				} else {
					message = java.text.MessageFormat.format("Error when copy file by shell {0} under mount point {1} {2}: {3}",
							target, "n/a", "n/a", dd.output);
				}
				Log.e("com.draravel.edit", message);
				AppLog.reportException(new IllegalStateException(message));
			}
		}

		// The writable flags come from the cached parse, so mounts that were read-write before are
		// left as they are.
		if (rootEntry != null && !rootEntry.writable)
			remount(rootEntry, "ro");
		if (systemEntry != null && !systemEntry.writable)
			remount(systemEntry, "ro");
		if (destinationEntry != null && !("/".equals(destinationEntry.mountPath) || "/system".equals(destinationEntry.mountPath))) {
			if (!destinationEntry.writable)
				remount(destinationEntry, "ro");
		}

		return result;
	}

	/**
	 * Turns a nine-character mode into one digit per group of three characters: rw-r--r-- gives 6,
	 * 4 and 4, so chmod 644. Characters other than r, w and x add nothing.
	 */
	private static String chmodCommand(String chmodArg, String target) {
		int[] perms = new int[3];

		for (int i = 0; i < chmodArg.length(); ++i) {
			int offset = 0;
			char c = chmodArg.charAt(i);
			switch (c) {
			case 'r':
				offset = 4;
				break;
			case 'w':
				offset = 2;
				break;
			case 'x':
				offset = 1;
				break;
			}
			perms[i / 3] += offset;
		}

		// Each digit is at most 7, so the decimal number reads as the octal mode.
		String chmod = Integer.toString(perms[0] * 100 + perms[1] * 10 + perms[2]);

		return "chmod " + chmod + " " + quote(target);
	}

	// Quotes a path so that the shell takes it literally.
	private static String quote(String path) {
		// Wraps the path in single quotes and turns each embedded quote into '\'' (close, escaped
		// quote, reopen), so it's becomes 'it'\''s'. String.valueOf turns a null path into 'null'.
		return "'" + String.valueOf(path).replace("'", "'\\''") + "'";
	}

	/**
	 * Parsed once and cached, keyed by mount path; later mount changes are not seen.
	 */
	private Map<String, MountEntry> mountPoints = null;

	/**
	 * Each /proc/mounts line holds device, path, type and options; lines with fewer than four
	 * fields are skipped, as is the external storage directory. The first ro or rw option decides
	 * writable, and with neither the entry counts as writable. A repeated path keeps its last
	 * line. If reading fails, the partly filled map is still cached.
	 */
	private synchronized Map<String, MountEntry> getMountPoints() {
		if (mountPoints == null) {
			mountPoints = new HashMap<String, MountEntry>();
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));

				String dir = Environment.getExternalStorageDirectory().getCanonicalPath();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					String[] parts = line.split(" ");

					String device = null;
					String path = null;
					String options = null;

					if (parts.length > 3) {
						device = parts[0];
						path = parts[1];
						options = parts[3];
					} else {
						continue;
					}

					if ((path == null || options == null) || path.equals(dir)) {
						continue;
					}

					boolean result = true;
					for (String option : options.split(",")) {
						if ("ro".equalsIgnoreCase(option)) {
							result = false;
							break;
						} else if ("rw".equalsIgnoreCase(option)) {
							result = true;
							break;
						}
					}

					mountPoints.put(path, new MountEntry(device, path, result));
				}
			} catch (IOException e) {
				Log.e("com.draravel.edit", "Error when parsing mounts file:", e);
			} finally {
				TextFileIo.closeAll(bufferedReader);
			}
		}
		return mountPoints;
	}

	private boolean remount(MountEntry mount, String op) {
		// copyFile ignores this result, so a failed remount only shows up if dd then fails.
		return execSucceeded("mount -o remount," + op + " " + mount.device + " " + mount.mountPath);
	}

	/**
	 * Returns the entry of the nearest ancestor of file that is a mount point, never file itself.
	 * A match at / does not stop the walk, but getParent of / is null, so root is returned when
	 * nothing closer matches. For /system/etc/hosts it visits /system/etc, then /system, and
	 * returns /system's entry. A relative path can run out of parents and return null.
	 */
	private MountEntry findMountPoint(String file) {
		if (file.endsWith("/") && !file.equals("/"))
			file = file.substring(0, file.lastIndexOf("/"));
		MountEntry result = null;
		Map<String, MountEntry> mountPoints = getMountPoints();
		do {
			file = new File(file).getParent();
			if (file == null)
				break;
			if (mountPoints.containsKey(file)) {
				result = mountPoints.get(file);
			}
		} while (result == null || "/".equals(file));
		return result;
	}

	public class CommandResult {
		/**
		 * Status of the last command in the batch, or -1 when the shell failed or no integer
		 * status was read.
		 */
		public final int exitCode;
		public final String output;

		CommandResult(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}

		public boolean isSuccess() {
			return exitCode == 0;
		}
	}

	static class MountEntry {
		final String device;
		final String mountPath;
		/**
		 * State parsed from /proc/mounts, not the state after a remount.
		 */
		final boolean writable;

		MountEntry(String device, String mountPath, boolean writable) {
			this.device = device;
			this.mountPath = mountPath;
			this.writable = writable;
		}
	}

}
