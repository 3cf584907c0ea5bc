-- The tables that the reports' SQL reads, the base data they refer to, and one view per entity
-- whose column names are the entity's property paths. Loading it again starts the data afresh.
DROP TABLE IF EXISTS t_srm_index, t_srm_indextype, t_srm_indexclass, t_pur_score, t_pur_scoreentry, t_pur_score_a,
    t_pur_scoredetail, t_pur_evaplan, t_pur_evaplanentry, t_srm_evaplan, t_srm_evaplanentry, t_srm_groupevaplan,
    t_srm_evaorgentry, t_srm_groupscorerptentry, t_srm_supplier, t_pur_regsupaptitude, t_pur_regsupaptitude_fj,
    t_pur_updateparamconfig, t_perm_userorg CASCADE;

-- Base data: evaluation indexes, their types and classes.
CREATE TABLE t_srm_index (fid bigint PRIMARY KEY, fnumber varchar(50), fname varchar(100), findextypeid bigint, findexclassid bigint);
CREATE TABLE t_srm_indextype (fid bigint PRIMARY KEY, fnumber varchar(50), fname varchar(100));
CREATE TABLE t_srm_indexclass (fid bigint PRIMARY KEY, fnumber varchar(50), fname varchar(100));

-- Score bills (srm_score): header, index entries, suggestions and scorer details.
CREATE TABLE t_pur_score (fid bigint PRIMARY KEY, fbillno varchar(50), fname varchar(100), fbizbilltypeid bigint,
    fperiod varchar(50), fsupplierid bigint, fbizbillno varchar(50), fbilldate timestamp, fplandate timestamp,
    ffinishdate timestamp, fbizstatus varchar(1), fevatypeid bigint, forgid bigint, fcategoryid bigint,
    fmaterialid bigint, fschemeid bigint, fgradeid bigint, ftaskbillid bigint, ftaskbillno varchar(50),
    fsumscore numeric, fcalgradeid bigint, fsupgradeid bigint, fauditgradeid bigint, ftrialresult varchar(50),
    fauditresult varchar(50));
CREATE TABLE t_pur_scoreentry (fentryid bigint PRIMARY KEY, fid bigint, findexid bigint, fveto varchar(1),
    fweight numeric, ffinalscore numeric);
CREATE TABLE t_pur_score_a (fid bigint PRIMARY KEY, fsuggestion varchar(255), fauditopinion varchar(255));
CREATE TABLE t_pur_scoredetail (fdetailid bigint PRIMARY KEY, fentryid bigint, faccordance varchar(255),
    fabstain varchar(1), fvalue varchar(100), fscore numeric, fscorerscore numeric, fveto varchar(1),
    fnote varchar(255), fscorerid bigint, fweight numeric, fscored varchar(1));

-- Evaluation plans (srm_evaplan) and batch evaluation plans (srm_evaplan_batch) with their entries.
CREATE TABLE t_pur_evaplan (fid bigint PRIMARY KEY, fbillno varchar(50), fbizstatus varchar(1), forgid bigint,
    fevamethod varchar(1), fgroupevaplannoid bigint);
CREATE TABLE t_pur_evaplanentry (fentryid bigint PRIMARY KEY, fid bigint, fsupplierid bigint);
CREATE TABLE t_srm_evaplan (fid bigint PRIMARY KEY, fbillno varchar(50), fbizstatus varchar(1), forgid bigint,
    fevamethod varchar(1), fgroupevaplannoid bigint);
CREATE TABLE t_srm_evaplanentry (fentryid bigint PRIMARY KEY, fid bigint, fsupplierid bigint, fcategoryid bigint,
    fmaterialid bigint, fschemeid bigint, fgradeid bigint);

-- Group evaluation plans (srm_groupevaplan), their evaluating orgs, and the group score report entries.
CREATE TABLE t_srm_groupevaplan (fid bigint PRIMARY KEY, fbillno varchar(50));
CREATE TABLE t_srm_evaorgentry (fentryid bigint PRIMARY KEY, fid bigint, fevaorgid bigint, fevapersonid bigint);
CREATE TABLE t_srm_groupscorerptentry (fentryid bigint PRIMARY KEY, fid bigint, fscorerptnoid bigint);

-- Suppliers (srm_supplier), their qualification entries and each entry's attachments.
CREATE TABLE t_srm_supplier (fid bigint PRIMARY KEY, fname varchar(100), fcreateorgid bigint, fauditstatus varchar(1),
    fsupplierid bigint, fenable varchar(1));
CREATE TABLE t_pur_regsupaptitude (fentryid bigint PRIMARY KEY, fid bigint, faptitudetype varchar(50),
    faptitudename varchar(100), fissueorg varchar(100), faptitudetype1id bigint, faptitudenumber varchar(50),
    faptitudegrade varchar(50), fissuedate date, fdateto date, fcheckdate date, faptitudenote varchar(255));
CREATE TABLE t_pur_regsupaptitude_fj (fpkid bigint PRIMARY KEY, fentryid bigint, fbasedataid bigint);

-- Purchase parameters (pur_updateparamconfig), and the orgs each user may view each entity's data of.
CREATE TABLE t_pur_updateparamconfig (fid bigint PRIMARY KEY, fparamkey varchar(100), fparamvalue varchar(255));
CREATE TABLE t_perm_userorg (fuserid bigint, fentity varchar(100), forgid bigint);

CREATE VIEW srm_score AS
SELECT s.fid AS id, s.ftaskbillid AS taskbillid, s.fsupplierid AS supplier, s.fcategoryid AS category,
       s.fmaterialid AS material, s.fschemeid AS scheme, s.fgradeid AS grade, s.forgid AS "org.id",
       s.fbizstatus AS bizstatus, e.fentryid AS "entry.id", e.findexid AS "entry.index",
       i.fnumber AS "entry.index.number", i.fname AS "entry.index.name", i.findextypeid AS "entry.index.indextype",
       it.fname AS "entry.index.indextype.name", it.fnumber AS "entry.index.indextype.number",
       i.findexclassid AS "entry.index.indexclass", ic.fnumber AS "entry.index.indexclass.number",
       ic.fname AS "entry.index.indexclass.name"
FROM t_pur_score s
LEFT JOIN t_pur_scoreentry e ON e.fid = s.fid
LEFT JOIN t_srm_index i ON i.fid = e.findexid
LEFT JOIN t_srm_indextype it ON it.fid = i.findextypeid
LEFT JOIN t_srm_indexclass ic ON ic.fid = i.findexclassid;

CREATE VIEW srm_evaplan AS
SELECT p.fid AS id, p.fevamethod AS evamethod, p.fbillno AS billno, p.fbizstatus AS bizstatus, p.forgid AS "org.id",
       p.fgroupevaplannoid AS "groupevaplanno.id", e.fentryid AS "entryentity.id", e.fsupplierid AS "entryentity.supplier"
FROM t_pur_evaplan p LEFT JOIN t_pur_evaplanentry e ON e.fid = p.fid;

CREATE VIEW srm_evaplan_batch AS
SELECT p.fid AS id, p.fevamethod AS evamethod, p.fbillno AS billno, p.fbizstatus AS bizstatus, p.forgid AS "org.id",
       p.fgroupevaplannoid AS "groupevaplanno.id", e.fentryid AS "entryentity.id", e.fsupplierid AS "entryentity.supplier",
       e.fcategoryid AS "entryentity.category", e.fmaterialid AS "entryentity.material",
       e.fschemeid AS "entryentity.scheme", e.fgradeid AS "entryentity.grade"
FROM t_srm_evaplan p LEFT JOIN t_srm_evaplanentry e ON e.fid = p.fid;

CREATE VIEW srm_groupevaplan AS
SELECT g.fid AS id, e.fentryid AS "entryentity1.id", e.fevaorgid AS "entryentity1.evaorg.id",
       e.fevapersonid AS "entryentity1.evaperson.id"
FROM t_srm_groupevaplan g LEFT JOIN t_srm_evaorgentry e ON e.fid = g.fid;

-- entry_aptitude.attachmentfield is a multi-basedata field: the array of the entry's attachment ids.
CREATE VIEW srm_supplier AS
SELECT s.fid AS id, s.fcreateorgid AS createorg, s.fname AS name, s.fauditstatus AS auditstatus,
       s.fsupplierid AS supplier, s.fenable AS enable, a.fentryid AS "entry_aptitude.id",
       a.faptitudetype AS "entry_aptitude.aptitudetype", a.faptitudename AS "entry_aptitude.aptitudename",
       a.fissueorg AS "entry_aptitude.issueorg", a.faptitudetype1id AS "entry_aptitude.aptitudetype1",
       a.faptitudetype1id AS "entry_aptitude.aptitudetype1.id", a.faptitudenumber AS "entry_aptitude.aptitudenumber",
       a.faptitudegrade AS "entry_aptitude.aptitudegrade", a.fissuedate AS "entry_aptitude.issuedate",
       a.fdateto AS "entry_aptitude.dateto", a.fcheckdate AS "entry_aptitude.checkdate",
       a.faptitudenote AS "entry_aptitude.aptitudenote",
       ARRAY(SELECT f.fbasedataid FROM t_pur_regsupaptitude_fj f WHERE f.fentryid = a.fentryid ORDER BY f.fpkid)
           AS "entry_aptitude.attachmentfield"
FROM t_srm_supplier s LEFT JOIN t_pur_regsupaptitude a ON a.fid = s.fid;

CREATE VIEW pur_updateparamconfig AS
SELECT fid AS id, fparamkey AS paramkey, fparamvalue AS paramvalue FROM t_pur_updateparamconfig;
