/*
 * Mirrors a school lookup reply with Portuguese-named parts. A Retorno holds an InfoRetorno status
 * block (description and numeric id) and an Informacao payload. Callers reach the address through
 * getRetorno, then getInformacao, then getEndereco. Each step can return null if that part was
 * never filled.
 */
package com.galraria.fsf_library.Beans.Gson;

public class GetSchoolJson {

    private Retorno retorno;

    public Retorno getRetorno() {
        return retorno;
    }

    public void setRetorno(Retorno retorno) {
        this.retorno = retorno;
    }

    public class Retorno {

        private InfoRetorno infoRetorno;
        private Informacao informacao;

        public InfoRetorno getInfoRetorno() {
            return infoRetorno;
        }

        public Informacao getInformacao() {
            return informacao;
        }

        public void setInfoRetorno(InfoRetorno infoRetorno) {
            this.infoRetorno = infoRetorno;
        }

        public void setInformacao(Informacao informacao) {
            this.informacao = informacao;
        }
    }

    /**
     * Plays the same role as InfoReturn in the other replies, but uses its own field names,
     * descrRetorno and idRetorno.
     */
    public class InfoRetorno{

        private String descrRetorno;
        private int idRetorno;

        public String getDescrRetorno() {
            return descrRetorno;
        }

        public void setDescrRetorno(String descrRetorno) {
            this.descrRetorno = descrRetorno;
        }

        public int getIdRetorno() {
            return idRetorno;
        }

        public void setIdRetorno(int idRetorno) {
            this.idRetorno = idRetorno;
        }
    }

    /**
     * Has only a getter for its one text field, so this class never assigns it.
     */
    public class Informacao{
        private String endereco;

        public String getEndereco() {
            return endereco;
        }
    }
}
