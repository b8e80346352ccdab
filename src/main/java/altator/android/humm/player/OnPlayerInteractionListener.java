package altator.android.humm.player;

import humm.android.api.Model.Song;

/**
 * Player operations the hosting screen or service calls to start playback and signal readiness.
 */
public interface OnPlayerInteractionListener {

    /**
     * Reproduce una canción.
     *
     * @param song canción
     * @param isInitialSong indica si es la primera canción que se ha insertado
     *                      para reproducir, de su lista de reproducción
     */
    void playSong(Song song, boolean isInitialSong);

    /**
     * Indica que la canción está lista para ser reproducida.
     */
    void songIsReadyToplay();
}
