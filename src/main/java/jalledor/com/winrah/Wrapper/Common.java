package jalledor.com.winrah.Wrapper;

// Valeurs partagées entre les écrans et le service
public class Common {
    public static int points;
    public static String DirectionActuelle;
    public static boolean surchemin;
    public static int CalculerDistanceTrain;
}
