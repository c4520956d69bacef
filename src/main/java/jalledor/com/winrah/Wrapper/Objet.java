package jalledor.com.winrah.Wrapper;

// Un objet trouvé ou perdu enregistré sous Objets : les champs portent le nom des clés
public class Objet {
    private String nom;
    private String description;
    private String ligne;
    private String photo;
    private String trouve;
    private String perds;

    public Objet() {
    }

    public String getNom() {
        return nom;
    }

    public String getDescription() {
        return description;
    }

    public String getLigne() {
        return ligne;
    }

    public String getPhoto() {
        return photo;
    }
}
