package com.galraria.fsf_library.Beans.Gson;

import com.galraria.fsf_library.Beans.Beans.GuardianBeans;

import java.util.ArrayList;

/**
 * Guardian list response. In the sample, returnID arrives as the string "17" and is read into an
 * int field.
 */
public class GetStudentGuardianJson {

    /*
    {
      "info": {
        "guardians": [
          {
            "active": "1",
            "blood_type": null,
            "name": "Aluno Teste",
            "student_id": 1313,
            "allergies": null,
            "car_number": null,
            "type_student": "student",
            "manual_guard_number": "",
            "manual_guard": "0",
            "photo": "",
            "users": [
              {
                "cell_iccid_chip": "",
                "email": "",
                "user_id": 1313,
                "cell_iccid_1": "",
                "car_model": "",
                "name": "Pai Teste",
                "cpf_number": "11111111111",
                "id": 13,
                "photo": "",
                "password": "",
                "uuid_device": ""
              }
            ],
            "status_white_laptop": null,
            "name_white_laptop": null,
            "id": 1313,
            "number": ""
          }
        ]
      },
      "infoReturn": {
        "returnDescr": "retornada a lista de alunos",
        "returnID": "17"
      }
    }
    */

    private InfoReturn infoReturn;
    private Info info;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    public class InfoReturn{
        private int returnID;
        private String returnDescr;

        public String getReturnDescr() {
            return returnDescr;
        }

        public int getReturnID() {
            return returnID;
        }

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }
    }

    /**
     * Each guardian entry in the sample nests its own users array.
     */
    public class Info{
        private ArrayList<GuardianBeans> guardians;

        public ArrayList<GuardianBeans> getGuardians() {
            return guardians;
        }

        public void setGuardians(ArrayList<GuardianBeans> guardians) {
            this.guardians = guardians;
        }
    }
}
