-- Stand-in for the billing server's own tables that the module reads and writes, in their
-- plainest shape. Tables with a suffix belong to module id 1.
CREATE TABLE contract (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(150) NOT NULL,
  pswd VARCHAR(64),
  comment VARCHAR(255) NOT NULL DEFAULT '',
  gr BIGINT NOT NULL DEFAULT 0,
  status INT NOT NULL DEFAULT 0,
  del TINYINT NOT NULL DEFAULT 0,
  balance_mode INT NOT NULL DEFAULT 0,
  date1 DATE,
  date2 DATE
);
CREATE TABLE contract_pattern (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(150) NOT NULL,
  data TEXT
);
CREATE TABLE contract_parameter_type_1 (cid INT NOT NULL, pid INT NOT NULL, val VARCHAR(255), PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_3 (cid INT NOT NULL, pid INT NOT NULL, email VARCHAR(255), PRIMARY KEY (cid, pid));
CREATE TABLE contract_parameter_type_5 (cid INT NOT NULL, pid INT NOT NULL, val TINYINT, PRIMARY KEY (cid, pid));
CREATE TABLE contract_tariff (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  tpid INT NOT NULL,
  date1 DATE,
  date2 DATE
);
CREATE TABLE module_tariff_tree (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tpid INT NOT NULL DEFAULT 0,
  mid INT NOT NULL,
  title VARCHAR(150) NOT NULL DEFAULT ''
);
CREATE TABLE mtree_node (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mtree_id INT NOT NULL,
  parent_node INT NOT NULL DEFAULT 0,
  pos INT NOT NULL DEFAULT 0,
  type VARCHAR(255) NOT NULL,
  data TEXT
);
CREATE TABLE service (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mid INT NOT NULL,
  title VARCHAR(150) NOT NULL DEFAULT ''
);
CREATE TABLE contract_account (
  cid INT NOT NULL, yy INT NOT NULL, mm INT NOT NULL, sid INT NOT NULL,
  summa DECIMAL(14, 5) NOT NULL DEFAULT 0,
  PRIMARY KEY (cid, yy, mm, sid)
);
CREATE TABLE contract_balance (
  cid INT NOT NULL, yy INT NOT NULL, mm INT NOT NULL,
  summa1 DECIMAL(14, 5) NOT NULL DEFAULT 0,
  summa2 DECIMAL(14, 5) NOT NULL DEFAULT 0,
  summa3 DECIMAL(14, 5) NOT NULL DEFAULT 0,
  PRIMARY KEY (cid, yy, mm)
);
CREATE TABLE contract_payment (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  dt DATE NOT NULL,
  summa DECIMAL(14, 5) NOT NULL
);
CREATE TABLE user_dispatch (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  params VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE radius_nas (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mid INT NOT NULL,
  ip VARCHAR(15) NOT NULL,
  identifier VARCHAR(64) NOT NULL DEFAULT '',
  secret VARCHAR(64) NOT NULL DEFAULT '',
  vendor INT NOT NULL DEFAULT 9,
  script TEXT,
  config TEXT,
  date1 DATE,
  date2 DATE
);
CREATE TABLE radius_pair_1 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  lid INT NOT NULL,
  realm VARCHAR(64) NOT NULL DEFAULT '',
  attribute VARCHAR(255) NOT NULL,
  value VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE radius_log_1 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dt DATETIME NOT NULL,
  request TEXT
);
CREATE TABLE card (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  number VARCHAR(32) NOT NULL,
  pin VARCHAR(32) NOT NULL DEFAULT '',
  cid INT NOT NULL DEFAULT 0
);
-- The services a contract has, with their period (RADIUS authorization checks them).
CREATE TABLE contract_service (
  cid INT NOT NULL,
  sid INT NOT NULL,
  date1 DATE,
  date2 DATE,
  KEY cid (cid)
);

-- The contract pattern of the public registration (module.1.web.register.contract.pattern).
INSERT INTO contract_pattern (id, title, data) VALUES (1, 'W-', '<data><modules/></data>');
