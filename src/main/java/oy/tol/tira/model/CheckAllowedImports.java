package oy.tol.tira.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CheckAllowedImports checks Java imports in a given list of paths. The paths are
 * walked recursively checking each .java file's imports against a list of allowed imports.
 * <p>
 * Any imports not in the allowed list are logged as findings. Each Java file can have its own
 * allowed list of imports.
 */
public class CheckAllowedImports {

	/**
	 * The map of files and allowed imports.
	 */
	private Map<String, List<String>> allowedImportsForFile = new HashMap<>();
	
	/**
	 * The paths belonging to be checked recursively.
	 */
	private List<Path> pathsToCheck;
	
	/**
	 * The paths to skip when recursively walking.
	 */
	private List<Path> pathsToIgnore;
	
	/**
	 * The findings of the check.
	 */
	private Map<String, List<String>> disallowedUsed = new HashMap<>();
	
	/**
	 * The names of the Java files checked. There can be
	 * files with the same name but different paths.
	 */
	private List<String> filesChecked = new ArrayList<>();
	
	/** 
	 * Constructs the checker.
	 * @param checkThese the paths to be checked (recursively)
	 * @param ignoreThese the paths to ignore in the file tree walk.
	 */
	public CheckAllowedImports(List<Path> checkThese, List<Path> ignoreThese) {
		this.pathsToCheck = checkThese;
		this.pathsToIgnore = ignoreThese;
	}

	/**
     * Add an allowed import to the list of allowed imports for the given file.
     * <p><b>Note:</b> type an * for the file name to add an allowed import to all files.
     * @param file the java file to which these allowed imports apply
     * @param allowedImport the allowed import that is OK to use.
     */
	public void addAllowedForFile(String file, String allowedImport) {
		if (allowedImportsForFile.containsKey(file)) {
			allowedImportsForFile.get(file).add(allowedImport);
		} else {
			List<String> allowedImports = new ArrayList<>();
			allowedImports.add(allowedImport);
			allowedImportsForFile.put(file, allowedImports);
		}
	}

    /**
	 * Get all the disallowed imports used after a successful check.
     * @return a map with the absolute paths to file names as keys, and as a list of disallowed imports found as values.
     */
	public Map<String, List<String>> getDisallowedUsed() {
		return disallowedUsed;
	}

    /**
     * Get the name of all the Java files checked.
	 * There can be files with the same name
	 * elsewhere in the directory tree, but these will be different paths and files.
     * @return the list of names of Java files checked (without the path info)
     */
	public List<String> getFilesChecked() {
		return filesChecked;
	}

    /**
     * Launch the process that recursively walks the given paths to check.
     * @return the number of files using disallowed imports.
     * @throws IOException in case of serious system errors
     */
	public int check() throws IOException {
		// Reset so each call reports only its own walk; the getters return these same list and map
		// objects, so earlier references are emptied too.
		disallowedUsed.clear();
		filesChecked.clear();
		for(Path path : pathsToCheck) {

			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
					// The glob is matched against the bare file name, so "*" needs no directory
					// part.
					PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:*.{java}");
			
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {					
					if (file != null) {
						if (matcher.matches(file.getFileName() )) {
							System.out.format("Checking file: %s...%n", file.toString());
							if (!pathsToIgnore.contains(file.getFileName())) {
								try {
									checkFile(file.toFile());
								} catch (OutOfMemoryError | IOException e) {
									e.printStackTrace();
									// termination - something serious happened in the system, stop here and tell the caller.
									throw e;
								}
							}
						}
					}
					return FileVisitResult.CONTINUE;
				}
				
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
					// Exact Path equality: an ignore entry must be built from the same root form
					// as the checked path, or it never matches.
					if (pathsToIgnore.contains(dir)) {
						System.out.format("Skipping directory: %s...%n", dir.toString());
						return FileVisitResult.SKIP_SUBTREE;
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path file, IOException e) {
					// An unreadable entry is reported and skipped instead of aborting the whole
					// walk.
					System.out.format("Failed checking file: %s %s...%n", file.toString(), e.getMessage());
					return FileVisitResult.CONTINUE;
				}
			});
		}
	
		// Counts files with findings, not imports.
		return disallowedUsed.size();
	}

    /**
     * Checks the imports in a Java file against the allowed imports.
     * <p>
     * Allowed imports in general for all Java files is done by adding allowed imports for the special file "*".
	 * <p>
     * The parser is quite simple and reads the file line by line, checking for lines that start with "import ". 
     * It then checks if each import on a line contains any of the allowed imports.
	 * @param file the java file to check
     * @throws IOException in case of some i/o error
     */
	public void checkFile(File file) throws IOException {
		// Only the bare name is kept, so equal names from different folders appear twice.
		filesChecked.add(file.getName());
		System.out.format("Checking file: %s...%n", file.toString());
		// Decoded with the platform default charset; CRLF lines keep a trailing \r, which the
		// startsWith and substring tests tolerate.
		String content = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())));
		String [] lines = content.split("\n");

		List<String> globalAllowed = allowedImportsForFile.getOrDefault("*", new ArrayList<>());
		List<String> result = new ArrayList<>();
		for (String line : lines) {
			// Only lines beginning at column zero with "import " are checked; indented import
			// lines are not seen.
			if (line.startsWith("import ")) {

				// Copy so the configured per-file list is not modified.
				List<String> allowedImports = new ArrayList<>(allowedImportsForFile.getOrDefault(file.getName(), new ArrayList<>()));
				allowedImports.addAll(globalAllowed);
				boolean isAllowed = false;
				for (String allowedImport : allowedImports) {
					// A substring match: "import java.io." allows every import under java.io,
					// including its subpackages.
					if (line.contains(allowedImport)) {
						isAllowed = true;
					}
				}
				if (!isAllowed) {
					String notifyString = String.format("%s is forbidden or unnecessary import.", line);
					System.out.println(notifyString);
					result.add(notifyString);
				}
				
			}
		}
		if (!result.isEmpty()) {
			// Keyed by absolute path; the merge branch is only taken if the same file is checked
			// twice in one run.
			if (disallowedUsed.containsKey(file.getAbsolutePath())) {
				disallowedUsed.get(file.getAbsolutePath()).addAll(result);
			} else {
				disallowedUsed.put(file.getAbsolutePath(), result);
			}
		}
	}
}
