package com.dravovio.life3.Tipos;

/**
 * One row of the account and person forms (AdapterNovaConta, AdapterEditar, AdapterCreatePerson).
 * picId is the row icon (0 for headers and special rows), label the hint or header text,
 * obrigatorio marks a required field and error makes the row show as invalid.
 */
public class TipoItemNovaConta {
	private int picId;
	private String label;
	private boolean error;
	private String valor;
	private boolean obrigatorio;

	public TipoItemNovaConta(int picId, String label, boolean error, String valor,
			boolean obrigatorio) {
		this.picId = picId;
		this.label = label;
		this.error = error;
		this.valor = valor;
		this.obrigatorio = obrigatorio;
	}

	/**
	 * Leaves obrigatorio false.
	 */
	public TipoItemNovaConta(int picId, String label, boolean error, String valor) {
		this(picId, label, error, valor, false);
	}

	public int getPicId() {
		return picId;
	}
	public String getLabel() {
		return label;
	}
	public boolean isObrigatorio() {
		return obrigatorio;
	}
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
}
