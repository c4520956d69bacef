/*
 * Turns a list of Objet into rows of objet_item: the label gets name, description and line on
 * three lines, and the image gets either the launcher icon or the photo loaded through Glide. The
 * list is kept as passed and its size read on each call, so the row count follows it.
 */
package jalledor.com.winrah.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import jalledor.com.winrah.R;
import jalledor.com.winrah.Wrapper.Objet;

// Affiche chaque objet trouvé ou perdu : son nom, ses mots, sa ligne et sa photo
public class ObjetAdapter extends RecyclerView.Adapter<ObjetAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Objet> mObjets;

    public ObjetAdapter(Context context, List<Objet> objets) {
        mContext = context;
        mObjets = objets;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // false leaves attaching to RecyclerView while the parent still supplies layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.objet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Objet objet = mObjets.get(position);
        // Example: "Sac", "bleu", "THENIA-ALGER-THENIA" gives "Sac\nbleu\nTHENIA-ALGER-THENIA"; a
        // null field prints as "null".
        holder.itemLabel.setText(objet.getNom() + "\n" + objet.getDescription() + "\n" + objet.getLigne());
        // Both branches set the image, so a recycled row never keeps the previous object's photo;
        // "default" is the value stored when there is no picture.
        if (objet.getPhoto() == null || objet.getPhoto().equals("default")) {
            holder.itemImage.setImageResource(R.mipmap.ic_launcher);
        } else {
            Glide.with(mContext).load(objet.getPhoto()).into(holder.itemImage);
        }
    }

    @Override
    public int getItemCount() {
        return mObjets.size();
    }

    /**
     * Views are looked up once per inflated row, not at every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        TextView itemLabel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.itemImage);
            itemLabel = itemView.findViewById(R.id.itemLabel);
        }
    }
}
