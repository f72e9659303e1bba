/*
 * Stand-in for the host platform's form parameters. There are no forms here: the view it creates
 * only has a data model, so the project's code can run its import events.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class FormShowParameter {

    private String formId;

    public static FormShowParameter createFormShowParameter(Map<String, Object> parameters) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) parameters.get("formId"));
        return parameter;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public IFormView createViewForWebApi() {
        IDataModel model = new IDataModel();
        return new IFormView() {
            @Override
            public void initialize(FormShowParameter parameter) {
            }

            @Override
            public IDataModel getModel() {
                return model;
            }
        };
    }
}
