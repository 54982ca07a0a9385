/*
 * Runs every file in the scripts folder as its own dynamic test, in sorted name order. Each script
 * drives a fresh StandInServer rooted in its own temp subfolder and loaded with the compiled
 * plugin classes, so files do not carry over between scripts. Console text collects in one buffer
 * that is cleared just before each command, so checks read what the latest command printed.
 */
package com.example.lokiblade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// Types each script's lines at the stand-in console, but "= text", "! text", "~ regex" (checks of what the last line printed) and "config OLD -> NEW".
class ConsoleScriptTest {
    @TempDir
    Path folder;

    @TestFactory
    Stream<DynamicTest> scripts() throws Exception {
        return Files.list(Path.of("src/test/resources/scripts")).sorted()
                .map(script -> DynamicTest.dynamicTest(script.getFileName().toString(), () -> run(script)));
    }

    private void run(Path script) throws Exception {
        Path serverFolder = Files.createDirectories(folder.resolve(script.getFileName().toString()));
        Path config = serverFolder.resolve("plugins/LokiBlade/config.yml");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(serverFolder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        // Classes come from target/classes, so the main code must be compiled before this test
        // runs.
        server.load(new File("target/classes"));

        for (String line : Files.readAllLines(script)) {
            String printed = output.toString(StandardCharsets.UTF_8);
            if (line.matches("[=!~] .*")) {
                // Only "~" lines are regexes, matched anywhere in the text via find; "=" and "!"
                // lines check for a plain substring.
                boolean found = line.startsWith("~") ? Pattern.compile(line.substring(2)).matcher(printed).find() : printed.contains(line.substring(2));
                // A "!" line passes when its text is absent; "=" and "~" lines need it present.
                assertEquals(!line.startsWith("!"), found, line + "\nprinted:\n" + printed);
            } else if (line.startsWith("config ")) {
                // Text before " -> " is replaced literally, every occurrence, by the text after
                // it; a line without the arrow fails on change[1].
                String[] change = line.substring(7).split(" -> ");
                Files.writeString(config, Files.readString(config).replace(change[0], change[1]));
            } else if (!line.startsWith("#")) {
                output.reset();
                server.handle(line);
            }
        }
    }
}
