package jalledor.com.winrah.Wrapper;

// Une position de train enregistrée sous Positions : les champs portent le nom des clés
public class Position {
    private String Latitude;
    private String Longitude;
    private long temps;
    private String Chemin;
    private String id;

    public Position() {
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public long getTemps() {
        return temps;
    }

    public String getChemin() {
        return Chemin;
    }
}
