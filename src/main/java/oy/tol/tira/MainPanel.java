/*
 * Shows a label, a Select button and a scrolling text area, with the panel listening to its own
 * button. Each click opens a directory chooser. An approved choice becomes the remembered path and
 * is taken as a project root. A CheckAllowedImports is built for the student source tree under
 * that root, with the graph subtree skipped. Allowed import rules are registered, the check is
 * run, and the checked file names and findings are written to the text area.
 */
package oy.tol.tira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oy.tol.tira.model.CheckAllowedImports;

/**
 * The main panel of the app. A simple UI using only Swing.
 */
public class MainPanel extends JPanel implements ActionListener {
	private JLabel pathToCheckLabel;
    private JButton selectPathButton;
    private JTextArea resultsArea;

    private String path;
    /**
     * These start with a slash because they are appended directly to the chosen directory string.
     */
    private static final String RELATIVE_PATH_TO_CODE_TO_CHECK = "/src/main/java/oy/interact/tira/student";
	private static final String RELATIVE_PATH_TO_CODE_TO_IGNORE = "/src/main/java/oy/interact/tira/student/graph";

    public MainPanel(String path) {
        this.path = path;
        pathToCheckLabel = new JLabel("Select the root path (directory) of the project to check");
        selectPathButton = new JButton("Select");
        selectPathButton.addActionListener(this);
        resultsArea = new JTextArea(20, 60);
        JScrollPane scrollPane = new JScrollPane(resultsArea);
        add(pathToCheckLabel);
        add(selectPathButton);
        add(scrollPane);
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // With no start path, the chooser opens in the user's home directory.
        if (path == null) {
            chooser.setCurrentDirectory(new File(System.getProperty("user.home")));
        } else {
            chooser.setCurrentDirectory(new File(path));
        }
		int result = chooser.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			Path directory = chooser.getSelectedFile().toPath();
            // Remembering the choice makes the next click open the chooser here.
            path = directory.toString();
            Path subDirectoryToCheck = Paths.get(directory.toString() + RELATIVE_PATH_TO_CODE_TO_CHECK);
			Path subDirectoryToIgnore = Paths.get(directory.toString() + RELATIVE_PATH_TO_CODE_TO_IGNORE);
			List<Path> toCheck = new ArrayList<>();
			toCheck.add(subDirectoryToCheck);
			List<Path> toIgnore = new ArrayList<>();
			toIgnore.add(subDirectoryToIgnore);
			CheckAllowedImports checker = new CheckAllowedImports(toCheck, toIgnore);
			// Allowed to import everything from own app:
			checker.addAllowedForFile("*", "import oy.interact.tira.");
			checker.addAllowedForFile("*", "import java.util.Comparator;");
			checker.addAllowedForFile("*", "import java.util.function.Predicate;");
			// Special case imports (not allowed to other files)
			checker.addAllowedForFile("CodeWordsCounter.java", "import java.io.");
			checker.addAllowedForFile("CodeWordsCounter.java", "import java.nio.");
			checker.addAllowedForFile("SetImplementation.java", "import java.util.Iterator;");
			checker.addAllowedForFile("BSTToDotFileTreeVisitor.java", "import java.io.");
			checker.addAllowedForFile("BSTToDotFileTreeVisitor.java", "java.nio.charset.StandardCharsets");
			try {
				// Each run starts from an empty area, since everything below only appends.
				resultsArea.setText("");
				int forbiddenFileCount = checker.check();
				List<String> filesChecked = checker.getFilesChecked();
				// Fewer than four checked files suggests a wrong root directory; the findings are
				// still listed after the warning.
				if (filesChecked.size() >= 4) {
					int counter = 1;
					resultsArea.append(String.format("%d files checked:\n\n", filesChecked.size()));
					for (String file : filesChecked) {
						resultsArea.append(String.format("%3d. %s%n", counter++, file));
					}
				} else {
					resultsArea.append("Not enough files checked, did you choose a wrong root directory for the project!?\n");
				}
				resultsArea.append("\n");	
				// The count is of files with findings, not of import lines. Entries are labelled
				// 1/N up to N/N in the map's iteration order.
				resultsArea.append(String.format("Found %d files using unnecessary or forbidden imports:%n%n", forbiddenFileCount));
				Map<String, List<String>> findings = checker.getDisallowedUsed();
				int counter = 1;
				for (Entry<String, List<String>> onecase : findings.entrySet()) {
					resultsArea.append(String.format("%d/%d. File: %s%n", counter++, forbiddenFileCount, onecase.getKey() ));
					for (String notification : onecase.getValue()) {
						resultsArea.append("   " + notification);
						resultsArea.append("\n");
					}
				}
                resultsArea.append("\n\n");	
			} catch (IOException e1) {
				// An IOException from the walk or a file read ends the run; whatever was already
				// appended stays visible above this message.
				resultsArea.append(String.format("Failed to check: %s%n", e1.getMessage()));
			}
		}
	}
}
