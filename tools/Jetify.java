/*
 * Rewrites a jar so that the classes in it refer to androidx names instead of support-library
 * ones. main copies the first argument's entries into the second argument's jar one by one,
 * passing each class file through an ASM ClassRemapper that asks the anonymous Remapper for every
 * type name, while other entries are copied as read.
 */
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Points the classes of a library built on the old support library at their androidx names,
 * as the Android build's jetifier does: java Jetify.java in.jar out.jar
 */
public class Jetify {
    /**
     * The first matching prefix wins, so more specific rows come first: without the RecyclerView
     * rows ahead of v7/widget/, android/support/v7/widget/RecyclerView$Adapter would become
     * androidx/appcompat/widget/RecyclerView$Adapter instead of
     * androidx/recyclerview/widget/RecyclerView$Adapter.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/content/res/", "androidx/core/content/res/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/view/animation/", "androidx/core/view/animation/"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) {
                    // Only the matched prefix is replaced, so android/support/v4/util/ArrayMap
                    // becomes androidx/collection/ArrayMap, and a name matching no row comes back
                    // unchanged.
                    if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 copy stack map frames and max sizes as read instead of recomputing
                    // them.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // The new entry takes only the name from the old one.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
