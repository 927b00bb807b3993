/*
 * Builds a Jetifier processor from the library's default configuration and hands it a single
 * input-to-output file mapping. Nothing else is read from the command line.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Build step (run by build/android.sh as a source file): rewrites an AAR built on the old support
 * library to androidx with Jetifier's own mapping: its classes and its layouts. Arguments: the AAR,
 * the rewritten AAR.
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        // Exactly two paths are used, input then output. With fewer arguments, indexing args
        // throws ArrayIndexOutOfBoundsException before any transform starts.
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
