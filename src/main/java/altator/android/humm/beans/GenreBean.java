/*
 * Wraps a genre name as a value object; equals and hashCode both use only genre, so beans can
 * serve as keys in hash sets and maps.
 */
package altator.android.humm.beans;

/**
 * A music genre. Two GenreBeans are equal when their genre is equal.
 */
public class GenreBean {

    private String genre;

    public GenreBean(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GenreBean)) return false;
        GenreBean other = (GenreBean) o;
        // Two beans with null genres are equal, and null hashes to 0 to match.
        return genre != null ? genre.equals(other.genre) : other.genre == null;
    }

    @Override
    public int hashCode() {
        return genre != null ? genre.hashCode() : 0;
    }
}
