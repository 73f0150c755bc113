/*
 * Maps a school-list response. It adds one wrapping level: retorno holds infoRetorno, an integer
 * id with a description, and informacao, which holds a list of SchoolsBeans.
 */
package com.solranor.fsfbase.beans;

import java.util.ArrayList;

public class GetSchoolJson {


    private Retorno retorno;

    public Retorno getRetorno() {
        return retorno;
    }

    public void setRetorno(Retorno retorno) {
        this.retorno = retorno;
    }

    /**
     * Every getter below returns null until its field is set, so a caller walks retorno, then
     * informacao, then escola, checking each step.
     */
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
     * An inner class, so code outside needs an enclosing GetSchoolJson instance to create one with
     * new. idRetorno defaults to 0 when unset.
     */
    public class InfoRetorno {
        private int idRetorno;
        private String descrRetorno;

        public String getDescrRetorno() {
            return descrRetorno;
        }

        public int getIdRetorno() {
            return idRetorno;
        }

        public void setDescrRetorno(String descrRetorno) {
            this.descrRetorno = descrRetorno;
        }

        public void setIdRetorno(int idRetorno) {
            this.idRetorno = idRetorno;
        }
    }

    public class Informacao {

        /**
         * Stored and returned as the same ArrayList instance the setter received.
         */
        private ArrayList<SchoolsBeans> escola;

        public ArrayList<SchoolsBeans> getEscola() {
            return escola;
        }

        public void setEscola(ArrayList<SchoolsBeans> escola) {
            this.escola = escola;
        }
    }
}
