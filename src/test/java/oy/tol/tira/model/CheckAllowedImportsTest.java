/*
 * Tests the import checker directly by writing Java files into a temporary root. Each test builds
 * a checker from the roots to scan and the directories to skip. It then adds allowed import
 * prefixes, either for every file under the key "*" or for one file name. Finally it compares the
 * count returned by check with the map of findings and the names of the checked files.
 */
package oy.tol.tira.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the rules of the CheckAllowedImports checker.
 */
class CheckAllowedImportsTest {
	@TempDir
	Path root;

	@Test
	void allowsImportsForAllFilesOrOnlyOwnFileByPrefix() throws IOException {
		write("CodeWordsCounter.java", "import java.io.File;", "import java.util.Comparator;");
		Path other = write("Other.java", "import java.io.File;", "import java.util.Comparator;");
		CheckAllowedImports checker = new CheckAllowedImports(List.of(root), List.of());
		// Allowed entries act as prefixes: "import java.io." covers java.io.File, but only in
		// CodeWordsCounter.java, so the same line in Other.java is the one finding.
		checker.addAllowedForFile("*", "import java.util.Comparator;");
		checker.addAllowedForFile("CodeWordsCounter.java", "import java.io.");
		assertEquals(1, checker.check());
		assertEquals(Map.of(other.toFile().getAbsolutePath(), List.of("import java.io.File; is forbidden or unnecessary import.")),
				checker.getDisallowedUsed());
	}

	@Test
	void countsFilesWithFindingsAndSkipsIgnoredDirectory() throws IOException {
		Path many = write("Many.java", "import java.io.File;", "import java.util.List;");
		write("Clean.java", "import oy.interact.tira.util.Tools;");
		write("graph/Graph.java", "import java.io.File;");
		CheckAllowedImports checker = new CheckAllowedImports(List.of(root), List.of(root.resolve("graph")));
		checker.addAllowedForFile("*", "import oy.interact.tira.");
		// Many.java has two forbidden imports yet adds one to the count, since check counts files
		// with findings. Graph.java is neither reported nor listed as checked because its
		// directory is ignored.
		assertEquals(1, checker.check());
		assertEquals(Set.of(many.toFile().getAbsolutePath()), checker.getDisallowedUsed().keySet());
		assertEquals(2, checker.getDisallowedUsed().get(many.toFile().getAbsolutePath()).size());
		assertEquals(Set.of("Many.java", "Clean.java"), Set.copyOf(checker.getFilesChecked()));
	}

	@Test
	void withoutEntryForAllFilesReportsImportNotAllowedForFile() throws IOException {
		Path algorithms = write("Algorithms.java", "import java.util.ArrayList;", "import java.util.List;");
		CheckAllowedImports checker = new CheckAllowedImports(List.of(root), List.of());
		// With no "*" entry, an import in Algorithms.java passes only when its own entry covers
		// it, so java.util.List is reported.
		checker.addAllowedForFile("Algorithms.java", "import java.util.ArrayList;");
		assertEquals(1, checker.check());
		assertEquals(Map.of(algorithms.toFile().getAbsolutePath(), List.of("import java.util.List; is forbidden or unnecessary import.")),
				checker.getDisallowedUsed());
	}

	@Test
	void missingPathChecksNothing() throws IOException {
		CheckAllowedImports checker = new CheckAllowedImports(List.of(root.resolve("missing")), List.of());
		// A root that does not exist yields 0 rather than an exception.
		assertEquals(0, checker.check());
		assertTrue(checker.getFilesChecked().isEmpty());
	}

	@Test
	void unreadableJavaFileFailsTheCheck() throws IOException {
		// A link to a missing file cannot be read, even by root.
		Files.createSymbolicLink(root.resolve("Broken.java"), root.resolve("Missing.java"));
		CheckAllowedImports checker = new CheckAllowedImports(List.of(root), List.of());
		assertThrows(IOException.class, checker::check);
	}

	private Path write(String name, String... lines) throws IOException {
		Path file = root.resolve(name);
		Files.createDirectories(file.getParent());
		// Lines are joined with newlines and the file ends with one, so each import stands on its
		// own line.
		return Files.writeString(file, String.join("\n", lines) + "\n");
	}
}
