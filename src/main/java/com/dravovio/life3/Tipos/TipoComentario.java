package com.dravovio.life3.Tipos;

/**
 * One comment of a post: the post id (oid), the commenter's name, the text, the commenter's
 * ProfilePhotoUrl (a URL, "notposted" or null) and the commenter's Person objectId.
 */
public class TipoComentario {
	private String oid;
	private String nome;
	private String texto;
	private String fotoPerfil;
	private String personID;

	public TipoComentario(String oid, String nome, String texto, String fotoPerfil,
			String personID) {
		this.oid = oid;
		this.nome = nome;
		this.texto = texto;
		this.fotoPerfil = fotoPerfil;
		this.personID = personID;
	}

	public String getNome() {
		return nome;
	}
	public String getTexto() {
		return texto;
	}
	public String getFotoPerfil() {
		return fotoPerfil;
	}
}
