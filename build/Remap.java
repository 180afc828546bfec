// Build step: rewrites the android.support names in the classes of two libraries that were compiled
// against the support library (refresh-layout-kernel, ucrop) to the androidx names on the class path.
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Remap {
    /**
     * The first matching prefix wins, so single-class entries come before their package entries;
     * android/support/v7/widget/RecyclerView$Adapter becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter, not an appcompat name.
     */
    static final String[][] NAMES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/", "com/google/android/material/appbar/"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] n : NAMES) {
                    // Only the prefix is swapped; the rest of the internal name, nested-class
                    // suffix included, is kept.
                    if (name.startsWith(n[0])) return n[1] + name.substring(n[0].length());
                }
                // Names with no matching prefix pass through unchanged.
                return name;
            }
        };
        // args[0] is the root; each later argument is a directory under it, walked recursively.
        Path root = Paths.get(args[0]);
        for (int i = 1; i < args.length; i++) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(root.resolve(args[i]))) {
                // The list is complete and the walk closed before any file is overwritten.
                files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path p : files) {
                ClassReader reader = new ClassReader(Files.readAllBytes(p));
                // Flags 0 copy max stack, locals and frames as read; renaming changes only type
                // names, so they stay valid.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                // Overwrites the class file in place, so running the step twice finds nothing left
                // to rename.
                Files.write(p, writer.toByteArray());
            }
        }
    }
}
