package jalledor.com.winrah.Wrapper;

// Un utilisateur tel qu'il est enregistré sous Users/<uid> : les champs portent le nom des clés
public class User {
    private String id;
    private String Nom;
    private String Genre;
    private String Chemin;
    private String imageUrl;
    private int points;

    public User() {
    }

    public String getId() {
        return id;
    }

    public String getNom() {
        return Nom;
    }

    public String getGenre() {
        return Genre;
    }

    public String getChemin() {
        return Chemin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPoints() {
        return points;
    }
}
