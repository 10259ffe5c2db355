/*
 * Holds no constants or members; it only declares a final class.
 */
package com.dravovio.life3.Utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.dravovio.life3.Tipos.TiposTreeView.FamilyMember;
import com.dravovio.life3.Tipos.TiposTreeView.FamilyTree;
import com.dravovio.life3.Tipos.TiposTreeView.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataHolder {

    /**
     * Created eagerly when the class loads. Every getInstance call returns this same object, so a
     * value set anywhere is visible everywhere for as long as the process lives.
     */
    private static final DataHolder holder = new DataHolder();

    /**
     * Fields of a record being entered. Their getters, apart from those for dataDeRelacionamento
     * and foto, replace null with "" on first read.
     */
    private String novo_userName;
    private String novo_nome;
    private String novo_sobreNome;
    private String novo_email;
    private String novo_genero;
    private String novo_dataDeNascimento;
    private String novo_dataDeRelacionamento;
    private String novo_localDeNascimento;
    private String novo_localDeResidencia;
    private String novo_senha;
    private String novo_foto;

    /**
     * Filled by NotificationsReceiver.getName from a Person lookup that runs in the background.
     * These stay null until that callback succeeds, and stay unchanged if it fails.
     */
    private String nome_usuario;
    private String foto_usuario;

    private FamilyTree visible_tree;
    private TreeNode edit_node;
    private List<FamilyMember> fullFamily;
    private List<FamilyMember> userFullFamily;

    private boolean keyboard;

    /**
     * Public, so other code can write it directly and bypass setkCellSize.
     */
    public int kCellSize;
    /**
     * Starts at 3 until setNum changes it.
     */
    private int num = 3;

    private HashMap<String, String> HMpartners;
    private HashMap<String, List<FamilyMember>> HMtree;

    private String treeID;

    private Bitmap preBitmap;
    private Bitmap postBitmap;
    private ExifInterface exif;

    private boolean goBackToAlbum;

    public static DataHolder getInstance() {
        return holder;
    }

    public String getNovo_userName() {
        // The "" is stored back into the field, so later reads skip this check and return the same
        // empty string.
        if (novo_userName == null) {
            novo_userName = "";
        }
        return novo_userName;
    }

    public void setNovo_userName(String novo_userName) {
        this.novo_userName = novo_userName;
    }

    public String getNovo_nome() {
        if (novo_nome == null) {
            novo_nome = "";
        }
        return novo_nome;
    }

    public void setNovo_nome(String novo_nome) {
        this.novo_nome = novo_nome;
    }

    public String getNovo_sobreNome() {
        if (novo_sobreNome == null) {
            novo_sobreNome = "";
        }
        return novo_sobreNome;
    }

    public void setNovo_sobreNome(String novo_sobreNome) {
        this.novo_sobreNome = novo_sobreNome;
    }

    public String getNovo_email() {
        if (novo_email == null) {
            novo_email = "";
        }
        return novo_email.toLowerCase();
    }

    public void setNovo_email(String novo_email) {
        // Lowercases on store, so a null argument throws NullPointerException. To clear the field,
        // pass "" as clearNovo does.
        this.novo_email = novo_email.toLowerCase();
    }

    public String getNovo_genero() {
        if (novo_genero == null) {
            novo_genero = "";
        }
        return novo_genero;
    }

    public void setNovo_genero(String novo_genero) {
        this.novo_genero = novo_genero;
    }

    public String getNovo_dataDeNascimento() {
        if (novo_dataDeNascimento == null) {
            novo_dataDeNascimento = "";
        }
        return novo_dataDeNascimento;
    }

    public void setNovo_dataDeNascimento(String novo_dataDeNascimento) {
        this.novo_dataDeNascimento = novo_dataDeNascimento;
    }

    public String getNovo_localDeNascimento() {
        if (novo_localDeNascimento == null) {
            novo_localDeNascimento = "";
        }
        return novo_localDeNascimento;
    }

    public void setNovo_localDeNascimento(String novo_localDeNascimento) {
        this.novo_localDeNascimento = novo_localDeNascimento;
    }

    public String getNovo_localDeResidencia() {
        if (novo_localDeResidencia == null) {
            novo_localDeResidencia = "";
        }
        return novo_localDeResidencia;
    }

    public void setNovo_localDeResidencia(String novo_localDeResidencia) {
        this.novo_localDeResidencia = novo_localDeResidencia;
    }

    public String getNovo_senha() {
        if (novo_senha == null) {
            novo_senha = "";
        }
        return novo_senha;
    }

    public void setNovo_senha(String novo_senha) {
        this.novo_senha = novo_senha;
    }

    /**
     * Unlike most novo_ getters, this one and getNovo_foto have no null default. They return null
     * until set, and "" after clearNovo.
     */
    public String getNovo_dataDeRelacionamento() {
        return novo_dataDeRelacionamento;
    }

    public void setNovo_dataDeRelacionamento(String novo_dataDeRelacionamento) {
        this.novo_dataDeRelacionamento = novo_dataDeRelacionamento;
    }

    public String getNovo_foto() {
        return novo_foto;
    }

    public void setNovo_foto(String novo_foto) {
        this.novo_foto = novo_foto;
    }

    /**
     * Sets each novo_ field to "" rather than null, so every getter returns "" afterwards. The
     * email reset must pass "" because setNovo_email cannot take null.
     */
    public void clearNovo() {
        setNovo_dataDeNascimento("");
        setNovo_email("");
        setNovo_genero("");
        setNovo_localDeNascimento("");
        setNovo_localDeResidencia("");
        setNovo_nome("");
        setNovo_senha("");
        setNovo_sobreNome("");
        setNovo_userName("");
        setNovo_dataDeRelacionamento("");
        setNovo_foto("");
    }

    public FamilyTree getVisible_tree() {
        return visible_tree;
    }

    public void setVisible_tree(FamilyTree visible_tree) {
        this.visible_tree = visible_tree;
    }

    public TreeNode getEdit_node() {
        return edit_node;
    }

    public void setEdit_node(TreeNode edit_node) {
        this.edit_node = edit_node;
    }

    public int getkCellSize() {
        return kCellSize;
    }

    public void setkCellSize(int kCellSize) {
        this.kCellSize = kCellSize;
    }

    /**
     * The lazily created list is stored, so items that callers add to the returned list persist in
     * the holder. After setFullFamily(null), the next call creates a fresh empty list.
     */
    public List<FamilyMember> getFullFamily() {
        if (fullFamily == null) {
            fullFamily = new ArrayList<>();
        }
        return fullFamily;
    }

    public void setFullFamily(List<FamilyMember> fullFamily) {
        this.fullFamily = fullFamily;
    }

    /**
     * No default here: this returns null until setUserFullFamily is called.
     */
    public List<FamilyMember> getUserFullFamily() {
        return userFullFamily;
    }

    public void setUserFullFamily(List<FamilyMember> userFullFamily) {
        this.userFullFamily = userFullFamily;
    }

    public String getNome_usuario() {
        return nome_usuario;
    }

    public void setNome_usuario(String nome_usuario) {
        this.nome_usuario = nome_usuario;
    }

    public String getFoto_usuario() {
        return foto_usuario;
    }

    public void setFoto_usuario(String foto_usuario) {
        this.foto_usuario = foto_usuario;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it alter the held state.
     */
    public HashMap<String, String> getHMpartners() {
        return HMpartners;
    }

    public void setHMpartners(HashMap<String, String> HMpartners) {
        this.HMpartners = HMpartners;
    }

    public HashMap<String, List<FamilyMember>> getHMtree() {
        return HMtree;
    }

    public void setHMtree(HashMap<String, List<FamilyMember>> HMtree) {
        this.HMtree = HMtree;
    }

    public boolean isKeyboard() {
        return keyboard;
    }

    public void setKeyboard(boolean keyboard) {
        this.keyboard = keyboard;
    }

    public String getTreeID() {
        return treeID;
    }

    public void setTreeID(String treeID) {
        this.treeID = treeID;
    }

    /**
     * The holder keeps references to these bitmaps and the EXIF data until they are replaced with
     * another value or null. A held bitmap's memory therefore stays reachable across screens.
     */
    public Bitmap getPreBitmap() {
        return preBitmap;
    }

    public void setPreBitmap(Bitmap preBitmap) {
        this.preBitmap = preBitmap;
    }

    public Bitmap getPostBitmap() {
        return postBitmap;
    }

    public void setPostBitmap(Bitmap postBitmap) {
        this.postBitmap = postBitmap;
    }

    public ExifInterface getExif() {
        return exif;
    }

    public void setExif(ExifInterface exif) {
        this.exif = exif;
    }

    /**
     * False until set.
     */
    public boolean isGoBackToAlbum() {
        return goBackToAlbum;
    }

    public void setGoBackToAlbum(boolean goBackToAlbum) {
        this.goBackToAlbum = goBackToAlbum;
    }
}
