-- Example data: the schemas, then the rule that lets item 2001 open inner accounts in CAP_TYP 1
-- when OPN_TYP is not 1.
RUNSCRIPT FROM 'classpath:acm_schema.sql';
RUNSCRIPT FROM 'classpath:rrc_schema.sql';
MERGE INTO ACMTITMR (AC_TYP, CAP_TYP, IN_AC_FLG, BAL_RED_DRT, IAC_BAL_DRT, MNU_AC_FLG, UPD_BAL_FLG, RVS_TYP, RVS_CLS)
  KEY (AC_TYP, CAP_TYP) VALUES ('2001', '1', '1', 'D', 'D', '0', '1', '0', '0');
