package altator.android.humm.player.youtube;

/**
 * Esta clase guarda la clave de Humm para el api de YouTube
 */
public class DeveloperKey {

    // Clave de desarrollador para el api de YouTube
    public static String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
}
