import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
    // Images already loaded, by name, until release.
    private Hashtable images = new Hashtable();

    // Loads /<name>.png from the jar; null when it cannot be read.
    public Image loadImage(String name) {
        Image image = (Image) this.images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                this.images.put(name, image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    public void release() {
        this.images.clear();
    }
}
