package filmdb;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Build-time program: packs one file into a 7z archive as the app's film data ships it.
 * Usage: SevenZPack FILE ENTRY_NAME ARCHIVE. 7z's usual LZMA2 compression; commons-compress
 * needs XZ for Java for it, here and in the app.
 */
public class SevenZPack {
    public static void main(String[] args) throws IOException {
        File in = new File(args[0]);
        File archive = new File(args[2]);
        archive.getAbsoluteFile().getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(in, args[1]);
            out.putArchiveEntry(entry);
            out.write(Files.readAllBytes(in.toPath()));
            out.closeArchiveEntry();
        }
    }
}
