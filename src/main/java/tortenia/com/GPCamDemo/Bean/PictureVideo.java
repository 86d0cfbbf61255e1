package tortenia.com.GPCamDemo.Bean;

/**
 * A video shown in a thumbnail grid, by its path.
 */
public class PictureVideo {

    private final String imageId;

    public PictureVideo(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }
}
