-- Example data: the table that examples/payments_format.xml imports payments.xls into.
CREATE TABLE IF NOT EXISTS PAYLST (
  ACC_NO VARCHAR(32) NOT NULL,
  TXN_AMT VARCHAR(16) NOT NULL,
  RMK VARCHAR(64),
  AC_DT VARCHAR(8),
  BAT_NO VARCHAR(16)
);
