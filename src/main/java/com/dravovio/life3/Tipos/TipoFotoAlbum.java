/*
 * Holds one album photo record as an ObjectID, a foto string, a legenda and a PosterID, with a
 * getter and setter for each.
 */
package com.dravovio.life3.Tipos;

public class TipoFotoAlbum {
	private String ObjectID;
	private String foto;
	private String PosterID;

	public TipoFotoAlbum(String objectID, String foto, String legenda,
			String posterID) {
		ObjectID = objectID;
		this.foto = foto;
		this.legenda = legenda;
		PosterID = posterID;
	}
	
	/**
	 * Leaves PosterID null.
	 */
	public TipoFotoAlbum(String ObjectID, String foto, String legenda) {
		this.ObjectID = ObjectID;
		this.foto = foto;
		this.legenda = legenda;

	}

	public String getObjectID() {
		return ObjectID;
	}
	public void setObjectID(String objectID) {
		ObjectID = objectID;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public String getLegenda() {
		return legenda;
	}
	public void setLegenda(String legenda) {
		this.legenda = legenda;
	}
	public String getPosterID() {
		return PosterID;
	}
	public void setPosterID(String posterID) {
		PosterID = posterID;
	}
	/**
	 * Declared after the methods, which Java allows; both constructors set it.
	 */
	private String legenda;
}
