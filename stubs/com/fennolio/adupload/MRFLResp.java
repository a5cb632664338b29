// Stand-in for the fennolio ad module's coin-rule response type (Gson DTO); the app reads none of its fields.
package com.fennolio.adupload;

public class MRFLResp {
}
