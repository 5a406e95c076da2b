-- The module's tables for module id 1 (the suffix is the module id).
-- The monthly session tables log_session_<mid>_<yyyyMM> are created by the code itself.
CREATE TABLE user_login_1 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  login INT NOT NULL,
  pswd VARCHAR(64),
  date1 DATE,
  date2 DATE,
  status TINYINT NOT NULL DEFAULT 0,
  session INT NOT NULL DEFAULT 0,
  comment VARCHAR(255) DEFAULT '',
  object_id INT NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  KEY cid (cid),
  KEY login (login)
);
CREATE TABLE user_alias_1 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  login_id INT NOT NULL,
  login_alias VARCHAR(64) NOT NULL,
  KEY login_id (login_id),
  KEY login_alias (login_alias)
);
CREATE TABLE voiceip_login_type_1 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL DEFAULT '',
  comment TEXT,
  brm INT NOT NULL DEFAULT 0,
  pswd_check TINYINT NOT NULL DEFAULT 1,
  fm_aci INT NOT NULL DEFAULT 0,
  fm_aco INT NOT NULL DEFAULT 0,
  fm_aui INT NOT NULL DEFAULT 0,
  fm_auo INT NOT NULL DEFAULT 0,
  dc_filter INT NOT NULL DEFAULT 0,
  out_tariff_mode INT NOT NULL DEFAULT 2,
  in_tariff_mode INT NOT NULL DEFAULT 1,
  ignore_account TINYINT NOT NULL DEFAULT 0,
  attrs TEXT
);
CREATE TABLE voiceip_dest_1 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE voiceip_outgoing_tariff_1 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tariff INT NOT NULL,
  dest INT NOT NULL,
  prefix VARCHAR(32) NOT NULL,
  date1 DATE,
  date2 DATE,
  cost FLOAT NOT NULL DEFAULT 0,
  KEY tariff_prefix (tariff, prefix)
);
CREATE TABLE voiceip_geographic_code_1 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(32) NOT NULL DEFAULT ''
);
CREATE TABLE voiceip_user (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mid INT NOT NULL,
  cid INT NOT NULL,
  number INT NOT NULL,
  pswd VARCHAR(64),
  session INT NOT NULL DEFAULT 0,
  status TINYINT NOT NULL DEFAULT 0,
  date1 DATE,
  date2 DATE
);
CREATE TABLE voiceip_radius_pair (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  du_id INT NOT NULL,
  pair_name VARCHAR(255) NOT NULL,
  pair_value VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE ip_phone_user (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cid INT NOT NULL,
  mid INT NOT NULL,
  number INT NOT NULL,
  pswd VARCHAR(64),
  status INT NOT NULL DEFAULT 0,
  date1 DATE,
  date2 DATE,
  comment VARCHAR(255)
);
