/*
 * Drives the desktop app end to end: main gets a project root, the test waits for its frame,
 * clicks its button, approves that root in the file chooser and polls the results text area. One
 * test uses a tree of student sources and the other an empty root. Windows and components are
 * polled or searched for, because the app builds its UI on its own schedule.
 */
package oy.tol.tira;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the desktop job: start the app, Select, choose a project root, read the results.
 */
class CheckAllowedImportsAppTest {
	@TempDir
	Path root;

	@Test
	void listsCheckedFilesAndForbiddenImportsOutsideGraph() throws Exception {
		// The expected count of 4 covers Allowed, Forbidden, util/Nested and NoImports, while the
		// file under graph must be left out of the results.
		Path student = root.resolve("src/main/java/oy/interact/tira/student");
		write(student.resolve("Allowed.java"), "import java.util.Comparator;");
		Path forbidden = write(student.resolve("Forbidden.java"), "import java.util.ArrayList;");
		write(student.resolve("util/Nested.java"), "import oy.interact.tira.util.Tools;");
		write(student.resolve("NoImports.java"), "package oy.interact.tira.student;");
		write(student.resolve("graph/Graph.java"), "import java.util.HashMap;");
		String results = chooseRoot();
		assertTrue(results.startsWith("4 files checked:"), results);
		assertTrue(results.contains("Found 1 files using unnecessary or forbidden imports:"), results);
		assertTrue(results.contains("1/1. File: " + forbidden.toFile().getAbsolutePath() + "\n"
				+ "   import java.util.ArrayList; is forbidden or unnecessary import."), results);
		assertFalse(results.contains("Graph"), results);
	}

	@Test
	void rootWithoutStudentCodeWarns() throws Exception {
		String results = chooseRoot();
		assertTrue(results.startsWith("Not enough files checked"), results);
		assertTrue(results.contains("Found 0 files"), results);
	}

	private String chooseRoot() throws Exception {
		CheckAllowedImportsApp.main(new String[] { root.toString() });
		JFrame frame = waitFor(JFrame.class);
		try {
			JTextArea resultsArea = find(frame, JTextArea.class);
			// The click is queued on the event thread, not waited on, because the chooser it opens
			// is modal and would block this thread until closed.
			SwingUtilities.invokeLater(find(frame, JButton.class)::doClick);
			JFileChooser chooser = find(waitFor(JDialog.class), JFileChooser.class);
			assertEquals(root.toFile().getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(root.toFile());
				chooser.approveSelection();
			});
			// A one-element array lets the lambda store the text, and polling stops at the first
			// non-empty text or after 100 tries of 100 ms, about 10 seconds.
			String[] results = { "" };
			for (int i = 0; i < 100 && results[0].isEmpty(); i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> results[0] = resultsArea.getText());
			}
			return results[0];
		} finally {
			// Disposing the frame keeps it out of Window.getWindows, so a later waitFor does not
			// return a stale frame.
			frame.dispose();
		}
	}

	/**
	 * Checks every 100 ms for up to 100 rounds, and fail throws, so its return value is never
	 * used.
	 */
	private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			Thread.sleep(100);
		}
		return fail("No " + type.getSimpleName() + " shown");
	}

	/**
	 * Checks each child before descending into it, so the button clicked in chooseRoot is the
	 * first JButton in depth-first order, and null means no match.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Path write(Path file, String line) throws Exception {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, line + "\n");
	}
}
